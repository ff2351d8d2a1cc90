package app.card.auth;

import app.core.crypto.HexCodec;
import app.params.DeviceParams;
import otp.account.OtpErrors;
import otp.account.OtpException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Card-mode authentication protocol: generation of codes from the card data
 * in "identify", "respond", "sign" or "tds" mode.
 *
 * ========== Params / card parameters ==========
 *
 * Type "card" :
 * <pre>
 * AIP_ : AIP Application Interchange Profile.
 * ATC_ : ATC (the value is incremented on each generation).
 * CID_ : CID Cryptogram information data.
 * IAD_ : IAD Issuer Application Data
 * AO__ : AO
 * CVR_ : CVR
 * TVR_ : TVR
 * TD__ : TD
 * TT__ : TT
 * AA__ : AA
 * TRCC : TRCC
 * IPB_ : IPB
 * IAF_ : IAF Issuer Application Flags
 * PAN_ : PAN
 * PANS : PANS
 * UN__ : UN
 * TECC : TECC
 * PDKA, PDKB : card keys
 * </pre>
 */
public class CardProtocol extends CardDataProtocol {

	public CardProtocol(DeviceParams pstore) {
		super(pstore); // PDKA, PDKB are set there
	}

	/* Right-aligns a card-data field (hex string) on 'template' (its default
	   zero padding), or throws OtpException(errncode) if it is empty or doesn't fit. */
	private static String fitField(String pdata, String template, int errncode) throws OtpException {
	    // Example: pdata "12" on an 8-nibble template gives "00000012"; a 9-nibble pdata throws
	    // errncode.
	    if (pdata.length() == 0 || pdata.length() > template.length())
	        throw OtpErrors.createError(errncode);
	    return tail(pdata, template);
	}

	/* Validates data-elements (up to 10, each a non-empty numeric string of at
	   most 10 digits) and packs them 'XXXFXXXF' style, or
	   throws OtpException(54) on any invalid input. */
	private static String packDataElements(Vector vdata) throws OtpException {
	    // At most 10 elements, matching the data0..data9 keys collected in generate().
	    if (vdata.size() > 10)
	        throw OtpErrors.createError(54);
	    for (int i = 0; i < vdata.size(); i++) {
	        String dataelt = (String) vdata.elementAt(i);
	        if (dataelt.length() == 0 || dataelt.length() > 10)
	            throw OtpErrors.createError(54);
	        // Ten decimal digits always fit in a long, so parsing only checks the characters.
	        try { Long.parseLong(dataelt); }	// check it's a number
	        catch (Exception e) { throw OtpErrors.createError(54); }
	    }

	    // Example: elements "123" and "45" give "123F45F" (7 nibbles), then the odd trailing F is
	    // dropped, giving "123F45".
	    StringBuffer dataStr = new StringBuffer();
	    for (int i = 0; i < vdata.size(); i++) {
	    	dataStr.append((String) vdata.elementAt(i));
	    	dataStr.append("F");
	    }
	    /* the trailing 'F' is dropped when the length is odd */
	    if (dataStr.length() % 2 == 1) dataStr.deleteCharAt(dataStr.length() - 1);
	    return dataStr.toString();
	}

    private byte[] computeCryptogram( String challgstr, String AAstr, String TRCCstr ) throws OtpException {

        if ( challgstr != null ) {	/* UN  of up to 8 hexa */
            // These overrides must run before buildKeyBlock(), which reads this.un for the session
            // key. A null argument keeps the stored value.
            this.un = fitField(challgstr, defaultUnPad, 56);
        }
        if ( AAstr != null ) {	/* AA  of up to 12 hexa */
            this.aa = fitField(AAstr, defaultAaPad, 53);
        }
        if ( TRCCstr != null ) {	/* TRCC of up to 4 hexa */
            this.trcc = fitField(TRCCstr, defaultTrccPad, 55);
        }

        /* We have already PDKA, PDKB, and ATC */
        byte[] keyblock = buildKeyBlock();
    	// The key block is 16 bytes: the first 8 are the left key, the last 8 the right key.
    	byte[] key_L = new byte[8]; System.arraycopy(keyblock, 0, key_L, 0, 8);
    	byte[] key_R = new byte[8]; System.arraycopy(keyblock, 8, key_R, 0, 8);

    	/* Data block to be crypted */
    	String datastr = this.aa + this.ao + this.tecc + this.tvr + this.trcc + this.td + this.tt + this.un + this.aip + this.atc + this.cvr;
    	// The field order is fixed by this concatenation. finishData() is overridable, so padding
    	// differs per subclass.
    	byte[] hexBlock = HexCodec.fromHex( finishData( datastr ) );

    	/* Computes the cryptogram */
        byte[] cyphertext = deriveKey(key_L, key_R, hexBlock);

    	return(cyphertext);
    }

    /* Session key from the master key (dk), the ATC and the UN: two cipher
       passes, with 0xF0 then 0x0F in byte 2 of the block */
    public static byte[] deriveSessionKey( byte[] dk, byte[] atc, byte[] un ) {

		// atc needs at least 2 bytes and un at least 4, or arraycopy throws. Byte 3 stays zero,
		// and byte 2 is the only byte that differs between the two passes.
		byte[] block = new byte[ 8 ];

		System.arraycopy( atc, 0, block, 0, 2 );
		System.arraycopy( un , 0, block, 4, 4 );

		block[2] = (byte) 0xF0;
		byte[] kLa = Protocol.mac( dk, block );
		block[2] = (byte) 0x0F;
		byte[] kRa = Protocol.mac( dk, block );

		// Only the first 8 bytes of each cipher output are kept, so each output must be at least 8
		// bytes long.
		byte[] kL = new byte[8]; System.arraycopy(kLa, 0, kL, 0, 8);
		byte[] kR = new byte[8]; System.arraycopy(kRa, 0, kR, 0, 8);

		byte[] result = new byte[16];
		System.arraycopy( kL, 0, result, 0, 8 );
		System.arraycopy( kR, 0, result, 8, 8 );

		return result;
    }

    /**
     * this.un must already hold the final UN, which is why computeCryptogram() sets it first.
     */
    public byte[] buildKeyBlock() {
        /* We have already PDKA, PDKB, and ATC */
        String dabsk = this.pdka + this.pdkb + this.pdka;
        /* does PDKA+PDKB+PDKA with doubled-key */

        byte[] keyblock = deriveSessionKey(HexCodec.fromHex(dabsk), HexCodec.fromHex(this.atc), HexCodec.fromHex(this.un));

    	return(keyblock);
    }

    /* DPA/Code (short)(Long DPA) Dynamic Password Authentication (TDS) Return value */
    @Override
    public String generate(Hashtable params) throws OtpException {

    	Vector vdata = new Vector();

        /* 1 - analysis of the entrance parameters*/
    	String modestr = (String) params.get("mode");
    	// A missing mode means identify, and the mode match ignores case.
    	if (modestr == null) modestr = "identify";
    	else modestr = modestr.toLowerCase();

    	/* mode is identify / respond / sign / tds */
        if ( !(modestr.equals("sign") || modestr.equals("identify") || modestr.equals("respond") || modestr.equals("tds")) ) {
        	/* errncode: Bad card mode */
            throw OtpErrors.createError( 52 );
        }

        String challgstr = null;
        String AAstr = null;
        String TRCCstr = null;
        // Any of challenge, amount or currency may be absent; the stored UN, AA or TRCC is then
        // used.
        if ( modestr.equals("sign") ) {
            challgstr = (String) params.get("challenge");
            AAstr = (String) params.get("amount");
            TRCCstr = (String) params.get("currency");
            /* the IAF flags are read but not used */
            hasExtendedFlag();
            lacksFlag20();
        }

        String returnMsg = "";
        if ( modestr.equals("identify") ) {
            // nothing extra to do in identify mode
        }

        if ( modestr.equals("respond") ) {
            challgstr = (String) params.get("challenge");	/* UN */
        }

         /* Replies TDS */
        if ( modestr.equals("tds") ) {
           // Only data0..data9 are read. Missing keys are skipped, so the elements present keep
           // their relative order.
           for(int i = 0; i < 10; i++) {
			   String dataelt = (String) params.get("data"+i);
			   if(dataelt != null)
				   vdata.addElement(dataelt);
            }
        }

        boolean TDS = modestr.equals("tds");

        // common checks and counter update
        validate();
        // validate() runs first, so a failed check leaves ATC unchanged; the cryptogram below uses
        // the incremented ATC.
        incrementCounter();

        if (TDS) {
        	/* In TDS mode, challgstr, AAstr and TRCCstr are not used */
            byte[] cryptogram = computeCryptogram( null, null, null );
            String datastr = packDataElements(vdata) + "80";
            byte[] hexBlock = HexCodec.fromHex( padToBlock( datastr ) );

            byte[] cypheretxt = deriveKey(cryptogram, cryptogram, hexBlock);

            returnMsg += encodeResult(cypheretxt);
        } else {
            byte[] cypheretxt = computeCryptogram( challgstr, AAstr, TRCCstr );

        	returnMsg = encodeResult(cypheretxt);
        }

        return returnMsg;
    }

    /* Appends the "80" marker and pads the data block */
    public String finishData( String datastr ) {
        // Example: "ABC" becomes "ABC80", is padded to the even length "ABC800", then to 8 bytes
        // as "ABC8000000000000".
        return padToBlock( datastr + "80" );
    }
}
