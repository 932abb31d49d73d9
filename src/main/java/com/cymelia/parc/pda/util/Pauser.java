package com.cymelia.parc.pda.util;

/**
 * Pauser is class used to pause a program in a controlled/counted fashion.
 * pause() returns an int indicting how many times it will next be called,
 * before pausing
 */

public
class Pauser {
	/**
	 * construct a new Pauser
	 */
	public Pauser(String str_prompt) {
		super();
		if (str_prompt != null) {
			m_str_prompt = str_prompt;
		} else {
			m_str_prompt = sm_str_defaultPrompt;
		}
	}

	/**
	 * construct a new Pauser
	 */
	public Pauser() {
		super();
		m_str_prompt = sm_str_defaultPrompt;
	}

	/**
      * The number of times pause() will be called before pausing
	 * if a negative value is returned, a request to abort has been received
      */
	public int pause()
	{
		// While skips remain, count down without prompting. With a count of 3, the next calls
		// return 2, 1 and 0, and the call after that prompts.
		if (m_i_count > 0) {
			return --m_i_count;
		} else {
			DebugOutput.print(m_str_prompt);
			System.out.flush();
			Integer I_skips = Util.readSystemInInt();
			if (I_skips != null) {
				int i_toSkip = I_skips.intValue();
				// A negative entry is handed back at once as an abort request, and the count is
				// left as it was.
				if (i_toSkip < 0) {
					return i_toSkip;
				}
				// This call counts as the first of the n, so entering 3 returns 2 and lets two
				// more calls pass before prompting again.
				m_i_count = Math.max(i_toSkip - 1, 0);
			} else {
				// No number read, as with a bare return, means pause again on the next call.
				m_i_count = 0;
			}
			return m_i_count;
		}
	}

	/**
	 * reset the state of the pauser
	 */
	public void reset()
	{
		m_i_count = 0;
	}

	/**
	 * main method
	 */
	public static void main (String str_args[])
	{
		try {
				Pauser p = new Pauser();
				int i_count = 1;
				while (true) {
					i_count = p.pause();
					// The demo runs until a count above 10 is entered.
					if (i_count > 10) {
						break;
					}
					DebugOutput.println(" "+i_count);
				}
		}
		catch (Exception e) {
			DebugOutput.println("main exception: "+e);
			e.printStackTrace();
		}
		catch (Error err) {
			DebugOutput.println("main error: "+err);
			err.printStackTrace();
		}
	}

	private int m_i_count = 0;
	private String m_str_prompt;
	private static final String sm_str_defaultPrompt = "Paused <ret>, <int> or <i>: ";
}
