package app.card.auth;

import app.core.crypto.CryptoFacade;
import app.core.crypto.HexCodec;
import app.params.ExtendedParams;
import otp.account.OtpErrors;
import otp.account.OtpException;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * HMAC-SHA1 (OCRA) OTP algorithm: an HOTP-like counter HMAC, optionally
 * combined with a challenge (question) padded to 128 bytes.
 */
public class OcraProtocol extends Protocol {

    /** Event counter (hex) */
	protected String counter;
	static final public String counterPadding = zeros(16);
	/** Saving of the parameters initialized by OcraProtocol */
	private String pinDataKey;
	private String digits;
	/**
	 * digitCount indexes this table, so only 0 to 9 digits are supported.
	 */
	private static int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};	// for fast lookup

	/**
	 * suitename "OCRA-1:HOTP-SHA1-" + digits + ":C-QA64"
	 * with digits the number of digits of the OTP
	 */
	private String suitePrefix= "OCRA-1:HOTP-SHA1-";
	/**
	 * Example: digits "8" gives the suite "OCRA-1:HOTP-SHA1-8:C-QA64".
	 */
	private String suiteSuffix= ":C-QA64";

    public OcraProtocol(ExtendedParams pstore) {
		super(pstore);
		counter = pstore.get("CTR_");

        pinDataKey = pstore.get("PDK_");
		digits = pstore.get("DIGS");
    }

    /*
     * Calculates the one-time password based on the initialized parameters at the instantiation
	 * and the parameters from the event.
	 * @return The OTP string, left-padded with zeros to the number of digits
     */
    public String generate( Hashtable params ) throws OtpException {
		// An "atvalue" parameter (hex) replaces the stored counter
		String challgstr = (String) params.get("challenge");

		String atvaluestr = (String) params.get("atvalue");
		if (atvaluestr != null) {
			try {
				/* reformatting the value transmitted in hexa to be able to reuse it for the HMAC */
				atvaluestr = Long.toString(Long.parseLong(atvaluestr, 16), 16);
				atvaluestr = tail(atvaluestr, counterPadding);
				counter = atvaluestr;
				store.put("CTR_", counter);
			} catch (Exception e) { /* invalid value: the stored counter is kept */
			}
			/* the counter is read back from the store */
			atvaluestr = store.get("CTR_");
			// Whether or not parsing succeeded, the counter is read back from the store.
			counter = atvaluestr;
		}
		
		byte[] k = HexCodec.fromHex( pinDataKey );	/* PDK (hex) */
		byte[] text = HexCodec.fromHex( counter );			/* counter (hex) */
		// A null, empty or whitespace-only challenge means the HMAC covers only the counter.
		if ((challgstr == null) || (challgstr.trim().length() <= 0)) {
        	/* no challenge: the HMAC is computed on the counter alone */
    	} else {
			/* text = suitename, 0x00, counter, question padded to 128 bytes */
        	String asuitename = suitePrefix+ Integer.parseInt( this.digits )+suiteSuffix;
        	System.out.println("OCRA suitename : "+asuitename);
        	byte[] suitenamebytes = asuitename.getBytes();

        	// challenge "question" of 128 bytes max.
			byte[] challgbytes;	/* UTF-8 encoded */
			try { challgbytes = challgstr .getBytes("UTF-8"); } catch (UnsupportedEncodingException e) {
				System.out.println("Unable to UTF-8 decode the challenge string (OCRA handling) ! " + e);
				e.printStackTrace();
				throw OtpErrors.createError(45);	// OtpException 45
			}
			byte[] questionbytes = new byte[128];
			int i = 0;
			// A challenge longer than 128 UTF-8 bytes overruns questionbytes and throws
			// ArrayIndexOutOfBoundsException.
			while (i < challgbytes.length) { questionbytes[i] = challgbytes[i]; i++; }
			while (i < 128) { questionbytes[i] = 0; i++; }
			
			// Layout: suite name bytes, one 0x00 separator, the counter bytes, then the 128
			// question bytes.
			byte[] c = new byte[ suitenamebytes.length + 1 + text.length + questionbytes.length];
			int j = 0;
			for( ; j < suitenamebytes.length; j++) {
				c[j] = suitenamebytes[ j ];
			}
			c[j++] = 0x00;
			for( i = 0; i < text.length; j++, i++) {
				c[j] = text[ i ];
			}
			for( i = 0; i < questionbytes.length; j++, i++) {
				c[j] = questionbytes[ i ];
			}
			text = c;
        }

		byte[] hs = CryptoFacade.createMac().hmac(k, text);	/* compute s=hmac(k,text) */
		// offset is 0..15 and bytes up to offset+3 are read, so hs needs at least 19 bytes.
		int offset = hs[ hs.length - 1 ] & 0xF;	/* dynamic truncation offset */

		/* 32 bits code extraction (with 0x7F in MSB to avoid negative numbers) */
		int p = ((hs[offset]   &0x7F)<<24) | ((hs[offset+1]&0xFF)<<16) |
		        ((hs[offset+2]&0xFF)<< 8) | ( hs[offset+3]&0xFF       );

		/* From now on, the code is positive integer (in Java) */

		/* We save just enough last digits to display */
		/* from digits declared in the initialization of the class*/
		int digitCount = Integer.parseInt(digits, 16);
		/* reduction to the last digitCount decimal digits */
		int dot = p % powersOfTen[ digitCount ];

		/* left-padded with zeros to digitCount digits */
		String dotStr = Integer.toString(dot, 10);
		// Example: dot 4321 with digitCount = 6 gives "004321".
		String dotSizedStr = zeros(digitCount - dotStr.length()) + dotStr;

		// The counter advances only after a code has been computed.
		advanceCounter();	/* One step is added to the event counter */
		return(dotSizedStr);
    }

    /** One step is added to the event counter, which is stored */
    protected void advanceCounter() {
		// The counter is hex; "00000000000000ff" becomes "0000000000000100".
		String runningnumber = Long.toString(Long.parseLong(counter,16)+1,16);
		counter = tail(runningnumber, counterPadding);
		store.put("CTR_", counter);
    }
}
