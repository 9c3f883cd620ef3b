package com.galdalix.common.app;

import com.galdalix.common.util.BaseEnum;

/**
 * Represents the options for the user response set where a promptable action is
 * registered and offers to prompt every time for the same user decision.
 * <p>
 * Example user decision with the promptable action:
 * "Do you want to save now?[Yes][No][Ask Next time]"
 */
public class PromptableActionDecision extends BaseEnum {

	/** Action to be performed */
	public static final PromptableActionDecision YES = new PromptableActionDecision( "Yes" );
	
	/** Action not to be performed */
	public static final PromptableActionDecision NO = new PromptableActionDecision( "No" );
	
	/** Ask again the user for this action */
	public static final PromptableActionDecision ASK = new PromptableActionDecision( "Ask" );
	
	/**
	 * Returns the promptable action decision enum that corresponds to the label
	 * passed as the argument;
	 * 
	 * @param s label of an enum of this type
	 * 
	 * @return an enum that corresponds to the specified label
	 */
	public static PromptableActionDecision fromString( String s ) {
		// Looks only among YES, NO and ASK. Static fields initialize in textual order, so the
		// universe array must stay declared after the three constants, or it would hold nulls.
		return( ( PromptableActionDecision )find( s , PROMPTABLE_ACTION_DECISION_UNIVERSE ) );
	}
	
	
	/**
	 * This array holds the values of the promptable action decisions.
	 */
	private static final PromptableActionDecision PROMPTABLE_ACTION_DECISION_UNIVERSE[] =
	{
		YES, NO, ASK
	};

	/**
	 * Class constructor.
	 * 
	 * @param label label that is associated with the new promptable action decision enum
	 */
	private PromptableActionDecision( String label ) {

		// The same label is passed as both base constructor arguments.
		super( label , label );
	}

}
