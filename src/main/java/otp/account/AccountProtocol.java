/*
 * Parses and builds the text formats used for one-time-password accounts: XML provisioning
 * responses, query-string account records, and parameter definitions that pick a generator type.
 * The constructor pulls fields out of a response with plain tag searches (getXmlValue, then
 * unescapeXml) and reports malformed input as error 43. parseAccountUri reads either the
 * hex-valued 1.0 layout or the URL-encoded 2.0/1.1 layout, while serializeAccount always writes
 * 2.0 with the same keys parseV2Account reads back. createRequest turns a definition into the
 * typed ParamMap subclass that createGenerator's casts expect, so the two are used in that order.
 * packBits and applyKeystream are standalone byte helpers.
 */
package otp.account;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.keys.DefaultOtpGenerator;
import app.keys.FinalOtpGenerator;
import app.keys.FinalSimpleOtpGenerator;
import app.keys.KeyedOtpGenerator;
import app.keys.OtpKeyManager;
import app.keys.SimpleOtpGenerator;
import app.params.BaseParams;
import app.params.DeviceParams;
import app.params.ExtendedParams;
import app.params.FinalDeviceParams;
import app.params.FinalExtendedParams;
import app.params.ParamMap;
import app.core.crypto.HexCodec;
import app.core.crypto.Sha1Digest;
import app.core.crypto.CryptoFacade;
import app.core.url.UrlEncoder;
import app.core.text.DelimitedTokens;

public class AccountProtocol {
	/**
	 * Stays true unless the status text lacks "success"; in that case only message is filled and
	 * the other public fields stay null.
	 */
	public boolean success = true;
	public String message;
	public String accountId;
	public String displayName;
	public String expiry;
	public String logoUrl;
	public String checksum;
	public String protocolVersion;
	public String resetSupport;
	private String status;
	private String algoType;

	public AccountProtocol(String response) throws OtpException {
		// getRequiredXmlValue yields null when a tag is absent and throws error 43 only when an
		// opening tag has no closing tag.
		this.status = getRequiredXmlValue(response, "status");
		if (this.status == null) {
			throw OtpErrors.createError(43);
		} else {
			// The check is a substring match, so any status text that contains "success" anywhere
			// is treated as a success.
			if (this.status.indexOf("success") == -1) {
				this.success = false;
				this.message = getRequiredXmlValue(response, "msg");
			} else {
				this.message = "";
				this.accountId = getRequiredXmlValue(response, "aid");
				this.displayName = getRequiredXmlValue(response, "displayName");
				this.logoUrl = getRequiredXmlValue(response, "logoUrl");
				this.expiry = getRequiredXmlValue(response, "expiry");
				// Expiry is optional, but when present it must parse as a long, or the whole
				// response is rejected with error 43.
				if (this.expiry != null) {
					try {
						Long.parseLong(this.expiry);
					} catch (Exception e) {
						throw OtpErrors.createError(43);
					}
				}

				this.algoType = getRequiredXmlValue(response, "algoType");
				this.checksum = getRequiredXmlValue(response, "cs");
				// For <response xmlns="urn:x:2.0"> the namespace is urn:x:2.0 and the version
				// becomes "2.0"; a missing or unrecognised namespace only logs and falls back to
				// "1.0".
				String namespace = getXmlAttribute(response, "response", "xmlns");
				if (namespace != null) {
					if (namespace.endsWith("1.0")) {
						this.protocolVersion = "1.0";
					} else if (namespace.endsWith("2.0")) {
						this.protocolVersion = "2.0";
					} else {
						this.protocolVersion = "1.0";
						System.out.println("Unsupported Protocol version: " + namespace + " - Falling back to default :Version 0");
					}
				} else {
					this.protocolVersion = "1.0";
					System.out.println("Protocol version missing! Falling back to default :Version 0 ");
				}

				// These five values are required on success; expiry and resetSupport may stay
				// null.
				if (this.accountId == null || this.displayName == null || this.logoUrl == null || this.algoType == null || this.checksum == null) {
					throw OtpErrors.createError(43);
				}

				// An absent resetsupport tag gives null. Only an opening tag without its closing
				// tag reaches the catch, where the value becomes "false".
				try {
					this.resetSupport = getRequiredXmlValue(response, "resetsupport");
				} catch (Exception e) {
					e.printStackTrace();
					this.resetSupport = "false";
				}
			}

		}
	}

	/**
	 * A roam element equal to "true" gives 0. Otherwise the level is read between "::MPL_=" and
	 * the next "::", so "a::MPL_=3::b" gives 3. A non-numeric level or any other exception gives
	 * 0, and a missing marker or terminator gives -1.
	 */
	public static int getMplLevel(String data) {
		try {
			String roam = getXmlValue(data, "roam");
			if (roam != null && roam.equalsIgnoreCase("true")) {
				return 0;
			} else {
				int markerIndex = data.indexOf("::MPL_=");
				// Adding 7 skips the seven characters of "::MPL_="; the markerIndex test below
				// rejects the case where the marker was not found.
				int valueStart = markerIndex + 7;
				int valueEnd = data.indexOf("::", valueStart);
				if (markerIndex >= 0 && valueEnd >= 0) {
					String level = data.substring(valueStart, valueEnd);

					try {
						return Integer.parseInt(level);
					} catch (Exception e) {
						return 0;
					}
				} else {
					return -1;
				}
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads the 1.0 layout, where every value is hex-encoded text and keys are lowercase. The
	 * decoded card string builds the account, known keys fill its fields, and any other key
	 * becomes an attribute.
	 */
	private static OtpAccount parseAccountParams(Hashtable table) {
		String card = (String) table.get("card");
		card = new String(HexCodec.fromHex(card));

		OtpAccount account;
		try {
			account = new OtpAccount(card);
		} catch (Exception e) {
			throw new RuntimeException("Error parsing account - " + e.getMessage());
		}

		for (Enumeration keys = table.keys(); keys.hasMoreElements(); account.rsupEnabled = false) {
			String key = (String) keys.nextElement();
			if (key.equals("card") || key.equals("version")) {
				continue;
			}
			// A numeric field that fails to parse throws here, and parseAccountUri's catch then
			// returns null for the whole account.
			byte[] value = HexCodec.fromHex((String) table.get(key));
			if (key.equals("userid")) {
				account.user = new String(value);
			} else if (key.equals("domain")) {
				account.identifier = new String(value);
			} else if (key.equals("org")) {
				account.org = new String(value);
			} else if (key.equals("name")) {
				account.displayName = new String(value);
			} else if (key.equals("algo")) {
				account.type = new String(value);
			} else if (key.equals("logoUrl")) {
				account.logoUrl = new String(value);
			} else if (key.equals("provUrl")) {
				account.provUrl = new String(value);
			} else if (key.equals("uses")) {
				account.uses = Integer.parseInt(new String(value));
			} else if (key.equals("begin")) {
				account.creation = Long.parseLong(new String(value));
			} else if (key.equals("end")) {
				account.expiry = Long.parseLong(new String(value));
			} else if (key.equals("last")) {
				account.lastUse = Long.parseLong(new String(value));
			} else {
				try {
					account.setAttribute(key, new String(value));
				} catch (OtpException e) {
					throw new RuntimeException("Error parsing account - " + e.getMessage());
				}
			}
		}

		return account;
	}

	/**
	 * TYPE is matched case-insensitively. Each cast needs params to be the subclass createRequest
	 * builds for that type, otherwise a ClassCastException is thrown; a missing or unknown type is
	 * error 36.
	 */
	public static OtpKeyManager createGenerator(ParamMap params) throws OtpException {
		String type = params.get("TYPE");
		if (type == null) {
			throw OtpErrors.createError(36);
		} else {
			String lowerType = type.toLowerCase();
			if (lowerType.equals("hotp")) {
				return new SimpleOtpGenerator((ExtendedParams) params);
			} else if (lowerType.equals("totp")) {
				return new FinalSimpleOtpGenerator((FinalExtendedParams) params);
			} else if (lowerType.equals("emv")) {
				return new KeyedOtpGenerator((BaseParams) params);
			} else if (lowerType.equals("mc")) {
				return new DefaultOtpGenerator((DeviceParams) params);
			} else if (lowerType.equals("visa")) {
				return new FinalOtpGenerator((FinalDeviceParams) params);
			} else {
				throw OtpErrors.createError(36);
			}
		}
	}

	public static String serializeAccount(OtpAccount account) {
		return formatQuery(account);
	}

	/**
	 * Takes the text between the first opening tag and the first closing tag of that name, with
	 * entities decoded. An absent opening tag gives null; an opening tag without a closing one
	 * throws a RuntimeException.
	 */
	public static String getXmlValue(String xml, String tag) {
		String openTag = "<" + tag + ">";
		String closeTag = "</" + tag + ">";
		int openIndex = xml.indexOf(openTag);
		if (openIndex == -1) {
			return null;
		} else {
			int closeIndex = xml.indexOf(closeTag);
			if (closeIndex == -1) {
				throw new RuntimeException("Error parsing XML - missing " + closeTag);
			} else {
				String value = xml.substring(openIndex + openTag.length(), closeIndex);
				value = unescapeXml(value);
				return value;
			}
		}
	}

	// Reads the quoted value of an attribute on the first tag with the given name.
	private static String getXmlAttribute(String xml, String tag, String attribute) {
		try {
			int tagStart = xml.indexOf("<" + tag);
			int tagEnd = xml.indexOf(">", tagStart);
			// Skips "<" plus the tag name, so for <response xmlns="urn:x"> tagBody is '
			// xmlns="urn:x"'. Any index failure is caught and gives null.
			String tagBody = xml.substring(tagStart + tag.length() + 1, tagEnd);
			int attributeIndex = tagBody.indexOf(attribute);
			if (attributeIndex == -1) {
				return null;
			} else {
				// Adding 2 skips the '=' and the opening quote, so the attribute must be written
				// as name="value" with nothing between them.
				int valueStart = attributeIndex + attribute.length() + 2;
				int valueEnd = tagBody.indexOf("\"", valueStart);
				String value = tagBody.substring(valueStart, valueEnd);
				return value;
			}
		} catch (Exception e) {
			return null;
		}
	}

	// Collects the data bits selected by the mask into a packed array, filled from the last byte backwards.
	public static byte[] packBits(byte[] data, byte[] mask) throws OtpException {
		if (mask.length > data.length) {
			throw OtpErrors.createError(37);
		} else {
			int maskLength = mask.length;
			// length always equals data.length, so paddedMask is the mask followed by zero bytes
			// that select nothing.
			int length = maskLength + (data.length - mask.length);
			byte[] paddedMask = new byte[length];
			System.arraycopy(mask, 0, paddedMask, 0, mask.length);
			int bitCount = 0;

			for (int i = 0; i < length; ++i) {
				int maskByte = paddedMask[i];

				for (int bit = 0; bit < 8; ++bit) {
					if ((maskByte >> bit & 1) == 1) {
						++bitCount;
					}
				}
			}

			// The result holds the selected bit count rounded up to whole bytes: 4 bits give
			// padding 4 and one byte, while 8 bits give padding 0 after the second modulo.
			int padding = 8 - bitCount % 8;
			padding %= 8;
			int paddedBits = bitCount + padding;
			int resultLength = paddedBits / 8;
			byte[] result = new byte[resultLength];
			int outIndex = result.length - 1;
			int outBit = 0;

			// Bytes are walked from last to first and bits from lowest to highest, so the last
			// selected bit lands in the lowest bit of the last result byte. For data {0xAB} and
			// mask {0x0F} the result is {0x0B}.
			for (int i = length - 1; i >= 0; --i) {
				int maskByte = paddedMask[i];
				int dataByte = data[i];

				for (int bit = 0; bit < 8; ++bit) {
					if ((maskByte >> bit & 1) == 1) {
						result[outIndex] = (byte) (result[outIndex] | (dataByte >> bit & 1) << outBit);
						++outBit;
						if (outBit == 8) {
							--outIndex;
							outBit = 0;
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * Splits the query on '&' into a table; when a key repeats, the later value wins. A failure
	 * while building the account gives null.
	 */
	public static OtpAccount parseAccountUri(String query) {
		DelimitedTokens tokenizer = new DelimitedTokens(query, "&");
		Hashtable table = new Hashtable();

		while (true) {
			String token = tokenizer.next();
			if (token == null) {
				break;
			}

			// Each token needs an '=' and is split at its first one, so a value may itself contain
			// further '=' characters.
			int separator = token.indexOf("=");
			table.put(token.substring(0, separator), token.substring(separator + 1));
		}

		String version = (String) table.get("version");
		OtpAccount account = null;

		// An account that fails to parse is returned as null
		try {
			// No version or "1.0" selects the hex layout, "2.0" or "1.1" the URL-encoded layout,
			// and any other version leaves the account null.
			if (version != null && !version.equals("1.0")) {
				if (version.equals("2.0") || version.equals("1.1")) {
					account = parseV2Account(table);
				}
			} else {
				account = parseAccountParams(table);
			}
		} catch (Exception e) {
		}

		return account;
	}

	/**
	 * Reads the layout formatQuery writes: URL-encoded values under capitalised keys, with the
	 * card decoded first to build the account.
	 */
	private static OtpAccount parseV2Account(Hashtable table) {
		String card = (String) table.get("card");

		OtpAccount account;
		try {
			card = urlDecode(card);
			account = new OtpAccount(card);
		} catch (Exception e) {
			throw new RuntimeException("Error parsing account" + e.getMessage());
		}

		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (!key.equals("card") && !key.equals("version")) {
				String value = (String) table.get(key);

				try {
					value = urlDecode(value);
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("Error parsing account - " + e.getMessage());
				}

				if (key.equals("Domain")) {
					account.identifier = value;
				} else if (key.equals("Name")) {
					account.displayName = value;
				} else if (key.equals("Creation")) {
					account.creation = Long.parseLong(value);
				} else if (key.equals("Expiry")) {
					account.expiry = Long.parseLong(value);
				} else if (key.equals("Last")) {
					account.lastUse = Long.parseLong(value);
				} else if (key.equals("Uses")) {
					account.uses = Integer.parseInt(value);
				} else if (key.equals("ProvUrl")) {
					account.provUrl = value;
				} else if (key.equals("LogoUrl")) {
					account.logoUrl = value;
				} else if (key.equals("RSUP")) {
					// RSUP and PVER set a field and are also kept in properties, unlike the other
					// known keys.
					account.rsupEnabled = "true".equalsIgnoreCase(value);
					account.properties.put(key, value);
				} else if (key.equals("PVER")) {
					account.version = value;
					account.properties.put(key, value);
				} else {
					try {
						account.setAttribute(key, value);
					} catch (Exception e) {
						throw new RuntimeException("Error parsing account - " + e.getMessage());
					}
				}
			}
		}

		return account;
	}

	/**
	 * Writes the version=2.0 layout. Attributes come first, then the fixed fields; formatParam
	 * drops null values, so those keys are simply absent.
	 */
	private static String formatQuery(OtpAccount account) {
		String card;
		try {
			card = account.serialize();
		} catch (Exception e) {
			throw new RuntimeException("Error formatting account - " + e.getMessage());
		}

		StringBuffer query = new StringBuffer();
		query.append("version=2.0&");
		query.append(formatParam("card", card));
		Enumeration keys = account.attributeKeys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();

			try {
				query.append(formatParam(key, account.getAttribute(key)));
			} catch (OtpException e) {
				throw new RuntimeException("Error formatting account - " + e.getMessage());
			}
		}

		query.append(formatParam("Domain", account.identifier));
		query.append(formatParam("Name", account.displayName));
		query.append(formatParam("Creation", "" + account.creation));
		query.append(formatParam("Expiry", "" + account.expiry));
		query.append(formatParam("Last", "" + account.lastUse));
		query.append(formatParam("Uses", "" + account.uses));
		query.append(formatParam("ProvUrl", account.provUrl));
		query.append(formatParam("LogoUrl", account.logoUrl));
		query.append(formatParam("PVER", account.version));
		query.append(formatParam("RSUP", "" + account.rsupEnabled));
		// Every formatParam result ends with '&', and the leading "version=2.0&" guarantees there
		// is one to remove.
		query.deleteCharAt(query.length() - 1);
		return query.toString();
	}

	private static String getRequiredXmlValue(String xml, String tag) throws OtpException {
		try {
			return getXmlValue(xml, tag);
		} catch (Exception e) {
			throw OtpErrors.createErrorWithCause(43, e);
		}
	}

	// XORs the data with a keystream made of digests over seed followed by a 4-byte big-endian counter.
	public static byte[] applyKeystream(byte[] data, byte[] seed) {
		// XOR with the same seed is its own inverse, so one call both masks and unmasks.
		byte[] result = new byte[data.length];
		int length = data.length;
		byte[] counterBytes = new byte[4];
		Sha1Digest digest = CryptoFacade.createDigest(1);
		byte[] keystream = new byte[length];
		int counter = 0;

		int offset;
		// Each block is the digest of seed followed by the counter, big-endian. If finish returns
		// 20 bytes, 30 bytes of data use counters 0 and 1 and take only the first 10 bytes of the
		// second block.
		for (offset = 0; offset < length; ++counter) {
			counterBytes[0] = (byte) (counter >>> 24);
			counterBytes[1] = (byte) (counter >> 16);
			counterBytes[2] = (byte) (counter >> 8);
			counterBytes[3] = (byte) counter;
			digest.reset();
			digest.update(seed);
			digest.update(counterBytes);
			byte[] block = digest.finish();
			if (block.length + offset > length) {
				System.arraycopy(block, 0, keystream, offset, length - offset);
				offset = length;
			} else {
				System.arraycopy(block, 0, keystream, offset, block.length);
				offset += block.length;
			}
		}

		for (offset = 0; offset < data.length; ++offset) {
			result[offset] = (byte) (data[offset] ^ keystream[offset]);
		}

		return result;
	}

	/**
	 * Error 37 is raised for a null definition and error 36 for a missing or unknown TYPE.
	 */
	public static ParamMap createRequest(String definition) throws OtpException {
		if (definition == null) {
			throw OtpErrors.createError(37);
		} else {
			// A plain ParamMap is parsed only to read TYPE; the typed object is then built again
			// from the same definition.
			ParamMap params = new ParamMap(definition);
			String type = params.get("TYPE");
			if (type == null) {
				throw OtpErrors.createError(36);
			} else if (definition == null) {
				throw OtpErrors.createError(37);
			} else {
				type = type.toLowerCase();
				if (type.equals("hotp")) {
					return new ExtendedParams(definition);
				} else if (type.equals("totp")) {
					return new FinalExtendedParams(definition);
				} else if (type.equals("emv")) {
					return new BaseParams(definition);
				} else if (type.equals("mc")) {
					return new DeviceParams(definition);
				} else if (type.equals("visa")) {
					return new FinalDeviceParams(definition);
				} else {
					throw OtpErrors.createError(36);
				}
			}
		}
	}

	/**
	 * Returns "key=encodedValue&", or an empty string for null so the key is left out.
	 */
	private static String formatParam(String key, String value) {
		if (value == null) {
			return "";
		}
		try {
			return key + "=" + UrlEncoder.encode(value) + "&";
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error formatting account - " + e.getMessage());
		}
	}

	/**
	 * '+' becomes a space and %XX becomes one byte, and the collected bytes are decoded as UTF-8,
	 * so "a%C3%A9+b" gives "aé b".
	 */
	public static String urlDecode(String encoded) throws UnsupportedEncodingException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int index = 0;

		for (int length = encoded.length(); index < length; ++index) {
			char current = encoded.charAt(index);
			if (current == '+') {
				current = ' ';
			}

			if (current == '%') {
				current = (char) Integer.parseInt(encoded.substring(index + 1, index + 3), 16);
				index += 2;
			}

			// ByteArrayOutputStream.write keeps only the low 8 bits, so the input is expected to
			// hold single-byte characters apart from the escapes.
			stream.write(current);
		}

		byte[] bytes = stream.toByteArray();
		return new String(bytes, "utf-8");
	}

	/**
	 * Decodes the five predefined XML entities in one pass. Decoded text is not rescanned, so
	 * "&amp;lt;" becomes "&lt;" rather than "<".
	 */
	private static String unescapeXml(String text) {
		if (text.indexOf('&') == -1) {
			return text;
		} else {
			StringBuffer result = new StringBuffer();
			int segmentStart = 0;
			int position = 0;

			while (true) {
				position = text.indexOf('&', position);
				if (position == -1) {
					result.append(text.substring(segmentStart));
					return result.toString();
				}

				result.append(text.substring(segmentStart, position));
				if (text.startsWith("&lt;", position)) {
					result.append('<');
					position += 4;
				} else if (text.startsWith("&amp;", position)) {
					result.append('&');
					position += 5;
				} else if (text.startsWith("&gt;", position)) {
					result.append('>');
					position += 4;
				} else if (text.startsWith("&quot;", position)) {
					result.append('"');
					position += 6;
				} else if (text.startsWith("&apos;", position)) {
					result.append('\'');
					position += 6;
				} else {
					// An '&' that starts no known entity is copied as is, and the scan resumes at
					// the next character.
					result.append('&');
					++position;
				}

				segmentStart = position;
			}
		}
	}
}
