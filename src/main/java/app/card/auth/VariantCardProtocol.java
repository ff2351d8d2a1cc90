package app.card.auth;

import app.core.crypto.HexCodec;
import app.params.FinalDeviceParams;
import otp.account.OtpErrors;
import otp.account.OtpException;

import java.util.Hashtable;

/**
 * Card-mode authentication variant: same generator as
 * {@link CardProtocol}, but with a CAPR parameter (card algorithm: "vis140" or
 * "cvn5") that changes the key-block construction and the data-block padding
 * (see buildKeyBlock() and finishData()).
 */
public final class VariantCardProtocol extends CardProtocol
{

    /** Card algorithm: vis140 or cvn5*/
    private String capr;

    /** Constructs a new CAP protocol object.
      * CAPR is read from the parameters, "vis140" by default **/
    public VariantCardProtocol(FinalDeviceParams pstore) {
    	super(pstore);
		// A missing CAPR defaults to vis140. An empty string is kept as is and fails validate().
		capr = lookup("CAPR");
		if (capr == null) capr = "vis140";
    }

    /** OTP generation */
    @Override
    public final String generate(Hashtable params) throws OtpException {
        return super.generate(params);
    }

    /** Parameters verification: only CAPR is checked here */
    @Override
    public final void validate() throws OtpException {
    	// This replaces CardDataProtocol.validate() entirely, so the card-field checks are not run
    	// for this class.
    	checkNotEmpty(capr, 37);	// OtpException 37 - EMV protocol kernel error
		/* capr values of vis140 and cvn5 OK */
		if ( !((capr != null) && (capr.equals("vis140") || capr.equals("cvn5"))) )
			throw OtpErrors.createError( 37 );
    }

    /* Specification of the key block (two 8 bytes) */
    @Override
    public final byte[] buildKeyBlock() {
    	// cvn5 derives the session key from ATC and a zero UN (defaultUnPad), so the challenge
    	// never enters the key. vis140 uses PDKA and PDKB directly.
    	if (capr.equals("cvn5")) {
            return(CardProtocol.deriveSessionKey(HexCodec.fromHex(this.pdka + this.pdkb + this.pdka),
    			HexCodec.fromHex(this.atc), HexCodec.fromHex(defaultUnPad)));
    	}
		/* default: vis140 */
		return(HexCodec.fromHex(this.pdka + this.pdkb));	// just a concatenation
    }

    /* Specific data padding */
    @Override
    public final String finishData( String datastr ) {
		// Only cvn5 appends the "80" marker before padding.
		if (capr.equals("cvn5")) return( super.finishData( datastr ) );
		/* default: vis140, padding without the "80" marker */
       	return( padToBlock( datastr ));
    }

}
