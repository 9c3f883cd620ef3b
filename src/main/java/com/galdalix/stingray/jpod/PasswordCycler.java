package com.galdalix.stingray.jpod;

import de.intarsys.tools.authenticate.IPasswordProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic IPasswordProvider that returns a cycling array of promoted (most
 * recently used) Strings.
 * 
 */
public class PasswordCycler implements IPasswordProvider {
	// Promoted passwords are tried first.
	private List passwords;
	private int index;
	
	public PasswordCycler() {
		passwords = new ArrayList();
		// The empty password is the first guess until another one is promoted.
		passwords.add("");
	}
	
	/**
	 * Promote a password that worked.
	 * <p>
	 * It is removed (if present) from the list and inserted at the front, and
	 * the cycle restarts, so it will be the first guess.
	 * 
	 * @param password
	 * 		The password to promote.
	 */
	public final void promotePassword(final String password) {
		// Removing before inserting keeps each password in the list only once.
		passwords.remove(password);
		passwords.add(0, password);
		index = 0;
	}
	
	@Override
	public final char[] getPassword() {
		// Wraps around so guesses repeat from the front after the last one.
		if (index == passwords.size()) {
			index = 0;
		}
		return ((String) passwords.get(index++)).toCharArray();
	}
}
