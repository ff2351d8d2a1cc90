package app.card.auth;

import app.core.crypto.HexCodec;
import app.params.BaseParams;
import otp.account.AccountProtocol;
import otp.account.OtpErrors;
import otp.account.OtpException;

import java.util.Hashtable;

/**
 * OTP protocol over the card's own data (EMV-like structure) rather
 * than a user PIN/secret: derives a cryptogram from the card keys and
 * fields and encodes it as the OTP.
 *
 * Protocol "states" (EMV card data) :
 * <pre>
    AIP Application Interchange Profile
    ATC Application Transaction Counter (incremented on each generation)

    CID Cryptogram information data
    IAD Issuer Application Data

    AO
    CVR
    TVR
    TD
    TT
    AA
    TRCC

    IPB
	IAF Issuer Application Flags
	PAN
	PANS
	UN Unpredictable number
    TECC
 * </pre>
 */
public class CardDataProtocol extends Protocol
{
    /* Default values of the card parameters */
    private static String /*@non-null@*/ defaultAipPad = zeros(2*2);
    /**
     * Each default is bytes*2 zero nibbles; for example zeros(2*2) is "0000" for a 2-byte field.
     */
    private static String /*@non-null@*/ defaultAtcPad = zeros(2*2);
    private static String /*@non-null@*/ defaultCidPad = zeros(1*2);
    public  static final String /*@non-null@*/ defaultIafPad = zeros(1*2);

    private static String /*@non-null@*/ defaultAoPad = zeros(6*2);
    private static String /*@non-null@*/ defaultTdPad = zeros(3*2);
    private static String /*@non-null@*/ defaultTeccPad = zeros(2*2);
    private static String /*@non-null@*/ defaultTtPad = zeros(1*2);
    private static String /*@non-null@*/ defaultTvrPad = "8" + zeros(4*2+1);	/* 5 bytes (8000000000) */
    
    public  static final String /*@non-null@*/ defaultAaPad = zeros(6*2);
    public  static final String /*@non-null@*/ defaultUnPad = zeros(4*2);
    public  static final String /*@non-null@*/ defaultTrccPad = zeros(2*2);
    
    /** Constructor. The specific parameters are initialized*/
    public CardDataProtocol(BaseParams store) {
		super(store);
		
		aip = lookupOrDefault( "AIP_", defaultAipPad );
		atc = lookupOrDefault( "ATC_", defaultAtcPad );
		cid = lookupOrDefault( "CID_", defaultCidPad );
		iaf = lookup( "IAF_" );	/* optional */

		ipb = lookup( "IPB_" );

		// The defaults apply only when both IAF and IPB are absent. If just one is given, the
		// other stays null and validate() rejects it.
		if (iaf == null && ipb == null) {	/* In this case we use default IAF and IPB */
			iaf = defaultIafPad;
			ipb = "80007FFFFF00000000000000000020A9EE0000";
		}
		
		iad = lookup( "IAD_" );
		pan = lookup( "PAN_" );
		pans = lookup( "PANS" );

		pdka = lookup( "PDKA" );
		pdkb = lookup( "PDKB" );

        ao = lookupOrDefault( "AO__", defaultAoPad );
        cvr = lookupOrDefault( "CVR_", "800001240000" );
        td = lookupOrDefault( "TD__", defaultTdPad );
        tecc = lookupOrDefault( "TECC", defaultTeccPad );
        tt = lookupOrDefault( "TT__", defaultTtPad );
        tvr = lookupOrDefault( "TVR_", defaultTvrPad );
        aa = lookupOrDefault( "AA__", defaultAaPad );
        trcc = lookupOrDefault( "TRCC", defaultTrccPad );
        un = lookupOrDefault( "UN__", defaultUnPad );
    }
    /*@pure@*/ private boolean hasIafFlag() {
		// Bit 0x40 of the first IAF byte makes PANS mandatory in validate() and puts it in front
		// of the message in encodeResult().
		return((HexCodec.fromHex(iaf)[0] & (byte)0x40) != 0);
    }

	/* Pads the hex data to an even length, then with zeros to a multiple of 8 bytes */
	public static String padToBlock( String data ) {
		// Example: 10 nibbles is 5 bytes, so 3 zero bytes are added to give 16 nibbles. Data of 16
		// nibbles gets nothing, since (8 - 8 % 8) % 8 is 0.
		int hexCount = data.length();	// 4bit x16
		StringBuffer paddedData = new StringBuffer();
		paddedData.append(data);
		/* one zero nibble if the data has an odd number of nibbles */
		if ((hexCount % 2) == 1) {	//2 nibbles x2 (1 byte.Octet)
    	paddedData.append("0");
    	hexCount++;
		}
		/* zero bytes up to the next 8-byte boundary */
		paddedData.append( zeros(((8 - hexCount / 2 % 8) % 8) << 1) );
		return(paddedData.toString());
    }

	/**
	 * @param params  The hashtable of the generation parameters (not used here).
	 * @return The OTP
	 */
    public String generate( Hashtable params ) throws OtpException
    {
        /* test of the mandatory parameters */
        validate();	// OtpException 37 on error

        /* One step is added to the event counter */
        incrementCounter();

    	// Same field order as CardProtocol, but padded without the "80" marker.
    	String datastr = padToBlock( this.aa + this.ao + this.tecc + this.tvr + this.trcc + this.td + this.tt + this.un + this.aip + this.atc + this.cvr );
    	byte[] cypherTdata = deriveKey(HexCodec.fromHex(pdka), HexCodec.fromHex(pdkb), HexCodec.fromHex( datastr ));
        return(encodeResult( cypherTdata ));
    }

    /* Encryption of the result */
    public final String encodeResult( byte[] cypherTdata ) throws OtpException {

        // CID, the already incremented ATC, the cryptogram and IAD, all hex; with IAF flag 0x40
        // PANS leads.
        String msg  = this.cid + this.atc + HexCodec.toHex(cypherTdata) + this.iad;
		if (hasIafFlag()) {
			msg = this.pans + msg;
		}
		byte[] msgb = HexCodec.fromHex(msg);
		/* Combines the message with the IPB */
		byte[] encode = AccountProtocol.packBits(msgb, HexCodec.fromHex(ipb));
        String savres = HexCodec.toHex(encode);
        
		// The packed result is parsed as a signed hex long, so it must be at most 16 hex digits
		// and below 2^63, or NumberFormatException is thrown.
		long valfix = Long.parseLong(savres,16);
		/* IAF flag 0x10 selects the encoding */
		String savres2 = (HexCodec.fromHex(iaf)[0]&(byte)0x10) != 0 ? ResultEncoder.encodeFlagged(valfix) : ResultEncoder.encode(valfix);
		return(savres2);
    }

    /* Card data fields (hex strings) */
    private String cid;
    private String iaf;	/* Possibly null see constructor */
	private String ipb;	/* Possibly null see constructor */
    private String iad;
	private String pan;
	private String pans;

    protected String pdka;
    protected String pdkb;

    protected String aip;
    protected String atc;

    protected String ao;
    protected String cvr;
    protected String td;
    protected String tecc;
    protected String tt;
    protected String tvr;
    protected String aa;
    protected String trcc;
    protected String un;

    /** Checks the mandatory card parameters (PANS only when the IAF flag 0x40 is set).
      * @throws OtpException 37 when one of them is missing */
    public void validate() throws OtpException
    {
        // iaf is checked before hasIafFlag() decodes it below.
        checkNotEmpty(aip, 37);	// OtpException 37 - EMV protocol kernel error
        checkNotEmpty(atc, 37);
        checkNotEmpty(cid, 37);
		checkNotEmpty(iaf, 37);
		checkNotEmpty(ipb, 37);
        checkNotEmpty(iad, 37);
        checkNotEmpty(pan, 37);
		if (hasIafFlag()) {
			checkNotEmpty(pans, 37);
		}
        checkNotEmpty(pdka, 37);
        checkNotEmpty(pdkb, 37);

        checkNotEmpty(ao, 37);
        checkNotEmpty(cvr, 37);
        checkNotEmpty(td, 37);
        checkNotEmpty(tecc, 37);
        checkNotEmpty(tt, 37);
        checkNotEmpty(tvr, 37);
        checkNotEmpty(aa, 37);
        checkNotEmpty(un, 37);
        checkNotEmpty(trcc, 37);
    }

    public final void incrementCounter() throws OtpException {
		// ATC is read as hex; a value that is not hex throws NumberFormatException.
		int counter = Integer.parseInt(this.atc, 16);	// unsigned value: int is safe for 16bits
		if (counter >= 65535) {
			// counter is at MAX VALUE: error 71, "No remaining OTP"
			throw OtpErrors.createError(71);
		}
		counter++;
		// Example: ATC "00ff" becomes "100", then tail pads it to "0100". The stored ATC_ is
		// overwritten with it, so the next generation starts from here.
		this.atc = Integer.toString(counter,16);
		this.atc = tail(this.atc, defaultAtcPad);

        /* Counter for next operation update */
		store.put("ATC_", atc);
    }

	/*@pure@*/ public final boolean hasExtendedFlag() {
		// ~(byte)0x7F keeps only bit 0x80 within the byte, so this tests the top bit of the first
		// IAF byte.
		return((HexCodec.fromHex(iaf)[0] & ~(byte)0x7F) != 0);
	}
	/*@pure@*/ public final boolean lacksFlag20() {
		return((HexCodec.fromHex(iaf)[0] & (byte)0x20) == 0);
	}
}
