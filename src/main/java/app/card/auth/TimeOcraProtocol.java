package app.card.auth;

import app.params.FinalExtendedParams;
import otp.account.OtpException;

import java.util.Hashtable;

/** HMAC-SHA1 (OCRA), time-based variant: derives the
  * HMAC counter from the current time (see generate()) rather than a stored
  * counter, otherwise identical to {@link OcraProtocol} (extends it, and only
  * overrides generate() and advanceCounter()).
 */
public final class TimeOcraProtocol extends OcraProtocol {

	private String timeVariable;
	private String timeStep;

    public TimeOcraProtocol(final FinalExtendedParams pstore) {
        super(pstore);
		timeVariable = pstore.get("TVAR");
		timeStep = pstore.get("TSTP");
    }

	/**
	 * Computes the time-based OTP: the counter is the number of time steps (TSTP)
	 * since TVAR, in seconds; "time" (ms) replaces the current time, otherwise
	 * "DLTA" (ms) is added to it. TIMELEFT receives the seconds left in the current step.
	 * @return The OTP string
	 */
    @Override
    public final String generate( final Hashtable params )
        throws OtpException {
		String systemTimeStr = (String) params.get("time");
		long delta = 0L;

		// DLTA applies only when no explicit time is given. A missing or non-numeric DLTA leaves
		// the offset at 0.
		if (systemTimeStr == null) {
			try {
				delta = Long.parseLong((String) params.get("DLTA"));
			} catch (Exception e) {
			}
		}

		long now = (systemTimeStr == null) ? System.currentTimeMillis() : Long.parseLong(systemTimeStr);
		// Example: now 90000 ms with TVAR 0 and TSTP 30 gives timenumber 90 and sequence 3.
		long timenumber = (now + delta) / 1000;
		long tvar = Long.parseLong(timeVariable);
		long tstp = Long.parseLong(timeStep);
		long sequence = ((timenumber - tvar) / tstp);	// W
		String sequencestr = Long.toString(sequence, 16);
		sequencestr = tail(sequencestr, counterPadding);

		// The step number replaces the counter before super.generate() uses it as the HMAC text.
		this.counter = sequencestr;
		// Example continued: 0 + 30 * 4 - 90 = 30 seconds left in the step.
		params.put("TIMELEFT", ""+(int) (tvar + tstp * (1 + sequence) - timenumber) );	/* seconds left in the current time window */
        return( super.generate(params) );
    }

	/**
	 * Increments the use counter "UCTR" when it is present;
	 * the time counter itself is not advanced.
     */
    @Override
    protected final void advanceCounter() {
		// This replaces the CTR_ increment of OcraProtocol; only UCTR grows, and only if it is
		// already stored.
		if( this.store.get( "UCTR" ) != null) {
			long newuseCTR = Long.parseLong(this.store.get( "UCTR" ))+1;
			this.store.put( "UCTR", String.valueOf(newuseCTR) );
		}
    }
}
