/*
 * Splits a character stream into tokens. nextToken skips tab, LF, CR and space, then hands the
 * first character to a literal matcher (operatorDfa or operatorDfaAlt). That matcher settles one-
 * and two-character operators itself and passes numbers, quoted text, identifiers and
 * slash-started patterns to a table-driven NFA (runNfa or runNfaAlt). Lexical state 1, the
 * default, uses the plain methods; state 0 uses the Alt copies, which differ in the identifier
 * pattern. All matchers share the mutable fields currentChar, matchedKind and matchedPos and the
 * NFA scratch arrays. Each matcher returns how many characters it read, and nextToken backs the
 * stream up to just after matchedPos before building a Token.
 */
package grammar.lexer;

import java.io.PrintStream;

/** Token Manager. */
public class Lexer implements TokenSource
{
	public PrintStream debugStream = System.out;
	public void setDebugStream(PrintStream debugStream) { this.debugStream = debugStream; }
	/**
	 * Maps the literal kinds still possible at a position (bit k of active0 stands for kind k) to
	 * an NFA start state. At position 0, bit 32 ('.') gives state 1 and bit 33 ('/') gives state
	 * 13. Anything else gives -1, which no NFA case handles, so runNfa stops after one step.
	 */
	private final int nfaStartState(int pos, long active0){
	   switch (pos)
	   {
	      case 0:
	         if ((active0 & 0x100000000L) != 0L)
	            return 1;
	         if ((active0 & 0x200000000L) != 0L)
	            return 13;
	         return -1;
	      default :
	         return -1;
	   }
	}
	/**
	 * Hands a literal that failed to extend over to the NFA, one character later. With the masks
	 * moveStringLiteralDfa1 passes (bits 23 to 28 and 37), the start state is -1, so runNfa(-1, 1)
	 * returns 2 without recording a match. For "=x", matchedKind stays 18 at position 0 and
	 * nextToken backs up one character.
	 */
	private final int startNfa(int pos, long active0){
	   return runNfa(nfaStartState(pos, active0), pos + 1);
	}
	/**
	 * Returns curPos + 1, the count of characters read. For example, setMatch(1, 23) for "=="
	 * returns 2 with matchedPos 1, so nextToken backs up nothing.
	 */
	private final int setMatch(int curPos, int kind){
		this.matchedKind = kind;
		this.matchedPos = curPos;
		return curPos + 1;
	}
	/**
	 * Records a one-character match, then reads on so the NFA can try for a longer token from the
	 * given state. runNfa overwrites matchedKind only where some state accepts, so '.' alone stays
	 * kind 32 while ".5" becomes kind 9 ending at position 1. At end of input this returns curPos
	 * + 1 and keeps the recorded match.
	 */
	private final int matchAndStartNfa(int curPos, int kind, int state)
	{
	   matchedKind = kind;
	   matchedPos = curPos;
	   try { currentChar = inputStream.readChar(); } catch(java.io.IOException e) { return curPos + 1; }
	   return runNfa(state, curPos + 1);
	}
	/**
	 * Dispatches on a token's first character. Characters that are complete tokens call setMatch
	 * at position 0. Characters that may begin a two-character literal pass that longer kind's bit
	 * to moveStringLiteralDfa1. Any other character goes to the NFA from state 0.
	 */
	private final int operatorDfa(){
	   switch(currentChar)
	   {
	      // '!' is kind 35 on its own, so it is recorded before looking ahead; if the next
	      // character is not '=' that match survives. The same holds for '<', '=', '>' and '^'.
	      case 33:
	         matchedKind = 35;
	         return moveStringLiteralDfa1(0x4000000L);
	      case 37:
	         return setMatch(0, 34);
	      // '&' has no single-character kind, so matchedKind stays Integer.MAX_VALUE and a lone
	      // '&' ends in LexerError in nextToken; likewise '|'.
	      case 38:
	         return moveStringLiteralDfa1(0x8000000L);
	      case 40:
	         return setMatch(0, 40);
	      case 41:
	         return setMatch(0, 41);
	      case 42:
	         return setMatch(0, 31);
	      case 43:
	         return setMatch(0, 29);
	      case 44:
	         return setMatch(0, 20);
	      case 45:
	         return setMatch(0, 30);
	      case 46:
	         return matchAndStartNfa(0, 32, 1);
	      case 47:
	         return matchAndStartNfa(0, 33, 13);
	      case 59:
	         return setMatch(0, 19);
	      case 60:
	         matchedKind = 22;
	         return moveStringLiteralDfa1(0x1000000L);
	      case 61:
	         matchedKind = 18;
	         return moveStringLiteralDfa1(0x800000L);
	      case 62:
	         matchedKind = 21;
	         return moveStringLiteralDfa1(0x2000000L);
	      case 91:
	         return setMatch(0, 38);
	      case 93:
	         return setMatch(0, 39);
	      case 94:
	         matchedKind = 36;
	         return moveStringLiteralDfa1(0x2000000000L);
	      case 124:
	         return moveStringLiteralDfa1(0x10000000L);
	      default : 
	         // Position 0 of the NFA is the current character itself, which runNfa examines before
	         // reading further.
	         return runNfa(0, 0);
	   }
	}
	/**
	 * Reads a second character and returns the two-character kind whose bit is set in active0;
	 * otherwise it falls back to startNfa. For '=', bits 23 to 26 choose among "==", "<=", ">="
	 * and "!=" according to the first character that supplied the mask.
	 */
	private final int moveStringLiteralDfa1(long active0){
	   // At end of input after the first character, returns 1 so nextToken keeps any one-character
	   // kind operatorDfa already recorded.
	   try { currentChar = inputStream.readChar(); }
	   catch(java.io.IOException e) { nfaStartState(0, active0); return 1; }
	   switch(currentChar)
	   {
	      case 38:
	         if ((active0 & 0x8000000L) != 0L)
	            return setMatch(1, 27);
	         break;
	      case 61:
	         if ((active0 & 0x800000L) != 0L)
	            return setMatch(1, 23);
	         else if ((active0 & 0x1000000L) != 0L)
	            return setMatch(1, 24);
	         else if ((active0 & 0x2000000L) != 0L)
	            return setMatch(1, 25);
	         else if ((active0 & 0x4000000L) != 0L)
	            return setMatch(1, 26);
	         break;
	      case 94:
	         if ((active0 & 0x2000000000L) != 0L)
	            return setMatch(1, 37);
	         break;
	      case 124:
	         if ((active0 & 0x10000000L) != 0L)
	            return setMatch(1, 28);
	         break;
	      default : 
	         break;
	   }
	   // No longer literal matched; an earlier one-character match, if any, stays in matchedKind.
	   return startNfa(0, active0);
	}
	/**
	 * Index into lexStateNames: 1 ("DEFAULT") selects operatorDfa and 0 selects the Alt methods.
	 * reInit restores defaultLexState.
	 */
	int curLexState = 1;
	int defaultLexState = 1;
	/**
	 * One slot per NFA state (cases 0 to 35). A slot equal to generation means that state is
	 * already queued for the next character.
	 */
	private final int[] stateGeneration = new int[36];
	/**
	 * Two halves of 36 slots. States for the current character are popped from one half while
	 * states for the next character are pushed into the other, and runNfa swaps the halves after
	 * each character.
	 */
	private final int[] stateStack = new int[36 * 2];
	int stateStackSize;
	protected CharStream inputStream;
	protected char currentChar;
	int matchedPos, generation, matchedKind;
	/**
	 * Queues a state at most once per generation, so self-looping states such as 11 or 19 do not
	 * pile up on the stack.
	 */
	private final void addStateIfNew(int state)
	{
	   if (stateGeneration[state] != generation)
	   {
	      stateStack[stateStackSize++] = state;
	      stateGeneration[state] = generation;
	   }
	}
	/**
	 * Pushes nextStateIds[start] through nextStateIds[end], both inclusive, with no duplicate
	 * check; for example, addStateRange(8, 9) pushes 13 and 18. Because of the do-while, start
	 * must not exceed end.
	 */
	private final void addStateRange(int start, int end)
	{
	   do
	   {
	      stateStack[stateStackSize++] = nextStateIds[start];
	   } while (start++ != end);
	}
	private final void addStatePair(int state1, int state2){
	   addStateIfNew(state1);
	   addStateIfNew(state2);
	}
	/**
	 * Same inclusive range, but through addStateIfNew; for example, addStateRangeIfNew(3, 7)
	 * queues 25, 26, 27, 32 and 33.
	 */
	private final void addStateRangeIfNew(int start, int end)
	{
	   do
	   {
	      addStateIfNew(nextStateIds[start]);
	   } while (start++ != end);
	}
	private final void addStateFromSet(int start){
		addStateIfNew(nextStateIds[start]);
		addStateIfNew(nextStateIds[start + 1]);
	}
	/** Runs the NFA from the given start state; returns the position after the last character read. */
	private final int runNfa(int startState, int curPos){
	   // The start state goes into slot 0 of the first half, and next states are pushed from slot
	   // 36, the base of the second half. startsAt marks the bottom of the half being read.
	   int stateIndex, startsAt;
	   stateIndex = 0; startsAt = 0;
	   stateStackSize = 36;
	   stateStack[stateIndex++] = startState;
	   // kind holds the best kind accepted on the current character. Each accepting state lowers
	   // it only if its own kind is smaller, so when several patterns end at one position the
	   // smallest kind number wins.
	   int kind = Integer.MAX_VALUE;
	   for(;;)
	   {
	      // A fresh generation per character makes every earlier stateGeneration mark stale;
	      // before the counter reaches its limit, resetStateSeen starts it over.
	      if (++generation == Integer.MAX_VALUE)
	         resetStateSeen();
	      // Below code 64, oldSet has bit currentChar set, so a test like 0x3ff000000000000L &
	      // oldSet checks set membership. That mask has bits 48 to 57, the codes of '0' to '9'.
	      if (currentChar < 64)
	      {
	         long oldSet = 1L << currentChar;
	         do
	         {
	            switch(stateStack[--stateIndex])
	            {
	               // A digit gives kind 7 and queues 25, 26, 27, 32 and 33. '$' gives kind 12 with
	               // state 11, '"' queues 6, 7 and 9, and '.' queues 1.
	               case 0:
	                  if ((0x3ff000000000000L & oldSet) != 0L)
	                  {
	                     if (kind > 7)
	                        kind = 7; 
	                     addStateRangeIfNew(3, 7);
	                  }
	                  else if (currentChar == 47)
	                  	addStateRange(8, 9);
	                  else if (currentChar == 36)
	                  {
	                     if (kind > 12)
	                        kind = 12;
	                     addStateIfNew(11);
	                  }
	                  else if (currentChar == 34)
	                     addStateRangeIfNew(10, 12);
	                  else if (currentChar == 46)
	                     addStateIfNew(1);
	                  break;
	               // 0x280000000000L has bits 43 and 45, '+' and '-', so states 3, 30 and 34
	               // accept one sign before the digits of states 4, 31 and 35.
	               case 3:
	                  if ((0x280000000000L & oldSet) != 0L) 
	                     addStateIfNew(4); 
	                  break;
	               case 4:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStateIfNew(4);
	                  break;
	               // State 1 follows a leading '.'. Each digit gives kind 9 and keeps states 1 and
	               // 2, allowing more digits or an 'E'/'e'.
	               case 1:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStatePair(1, 2);
	                  break;
	               case 5:
	                  if (currentChar == 34)
	                     addStateRangeIfNew(10, 12);
	                  break;
	               // Accepts any code below 64 except LF, CR and '"' (bits 10, 13 and 34 are
	               // clear), then requeues 6, 7 and 9 to continue the quoted text.
	               case 6:
	                  if ((0xfffffffbffffdbffL & oldSet) != 0L)
	                     addStateRangeIfNew(10, 12);
	                  break;
	               // State 8 follows a backslash; below 64 it accepts '"' or '\'' (bits 34 and
	               // 39).
	               case 8:
	               	if ((0x8400000000L & oldSet) != 0L)
					   	addStateRangeIfNew(10, 12);
					   break;
	               // A '"' seen while state 9 is active ends a quoted token of kind 11.
	               case 9:
	                  if (currentChar == 34 && kind > 11)
	                     kind = 11; 
	                  break;
	               case 10:
	                  if (currentChar == 36)
	                  {
	                     if (kind > 12)
	                        kind = 12;
	                     addStateIfNew(11);
	                  }
	                  break;
	               // Identifier continuation keeps kind 12 for digits, '$' and '.' (bits 48 to 57,
	               // 36 and 46).
	               case 11:
	                  if ((0x3ff401000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 12)
	                     kind = 12;
	                  addStateIfNew(11);
	                  break;
	               case 12:
	                  if (currentChar == 47)
	                  	addStateRange(8, 9);
	                  break;
	               // After '/', a '*' enters the block pattern (states 19 and 20), and a second
	               // '/' queues 14, 15 and 17 for the rest of the line.
	               case 13:
	                  if (currentChar == 42)
	                     addStatePair(19, 20); 
	                  else if (currentChar == 47)
	                     addStateRangeIfNew(0, 2);
	                  break;
	               // State 14 takes any code below 64 except LF and CR, keeping the line pattern
	               // going.
	               case 14:
	                  if ((0xffffffffffffdbffL & oldSet) != 0L)
	                     addStateRangeIfNew(0, 2);
	                  break;
	               // LF or CR (mask 0x2400, bits 10 and 13) accepts kind 5. State 17 on CR then
	               // state 16 on LF also accept, so a CR LF pair makes the longer match end after
	               // the LF.
	               case 15:
	                  if ((0x2400L & oldSet) != 0L)
	                     if (kind > 5)
	                        kind = 5; 
	                  break;
	               case 16:
	                  if (currentChar == 10)
	                     if (kind > 5)
	                        kind = 5;
	                  break;
	               case 17:
	                  if (currentChar == 13)
	                     stateStack[stateStackSize++] = 16;
	                  break;
	               case 18:
	                  if (currentChar == 42)
	                     addStatePair(19, 20); 
	                  break;
	               // State 19 takes anything but '*' (bit 42 is clear) and stays with 20. State 20
	               // waits for '*' and then queues 21 and 23.
	               case 19:
	                  if ((0xfffffbffffffffffL & oldSet) != 0L)
	                     addStatePair(19, 20); 
	                  break;
	               case 20:
	                  if (currentChar == 42)
	                     addStateRange(13, 14);
	                  break;
	               // State 21 takes anything but '/' (bit 47 is clear) and moves to 22 and 20.
	               // State 22 takes anything but '*' and moves to 22 and 20. State 23 accepts kind
	               // 6 on '/'.
	               case 21:
	                  if ((0xffff7fffffffffffL & oldSet) != 0L)
	                     addStatePair(22, 20); 
	                  break;
	               case 22:
	                  if ((0xfffffbffffffffffL & oldSet) != 0L)
	                     addStatePair(22, 20); 
	                  break;
	               case 23:
	                  if (currentChar == 47)
	                     if (kind > 6)
	                        kind = 6;
	                  break;
	               case 24:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 7)
	                     kind = 7; 
	                  addStateRangeIfNew(3, 7);
	                  break;
	               case 25:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 7)
	                     kind = 7; 
	                  addStateIfNew(25);
	                  break;
	               // States 26 and 27 read digits and then a '.'. For "12.5", kind 7 is recorded
	               // at positions 0 and 1 and kind 9 at positions 2 and 3, so the token ends as
	               // kind 9.
	               case 26:
	                  if ((0x3ff000000000000L & oldSet) != 0L) 
	                     addStatePair(26, 27);
	                  break;
	               case 27:
	                  if (currentChar == 46)
	                  {
	                     if (kind > 9)
	                        kind = 9;
	                     addStatePair(28, 29);
	                  }
	                  break;
	               case 28:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9;
	                  addStatePair(28, 29);
	                  break;
	               case 30:
	                  if ((0x280000000000L & oldSet) != 0L) 
	                     addStateIfNew(31); 
	                  break;
	               case 31:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStateIfNew(31);
	                  break;
	               case 32:
	                  if ((0x3ff000000000000L & oldSet) != 0L)
	                     addStatePair(32, 33);
	                  break;
	               case 34:
	                  if ((0x280000000000L & oldSet) != 0L) 
	                     addStateIfNew(35); 
	                  break;
	               case 35:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStateIfNew(35);
	                  break;
	               default : break;
	            }
	         } while(stateIndex != startsAt);
	      }
	      else if (currentChar < 128)
	      {
	         // From 64 to 127, only the low six bits index the mask, so bit n stands for code 64 +
	         // n. For example, 0x2000000020L has bits 5 and 37, 'E' and 'e'.
	         long oldSet = 1L << (currentChar & 077);
	         do
	         {
	            switch(stateStack[--stateIndex])
	            {
	               // A backslash inside quoted text pushes state 8 directly, without the duplicate
	               // check.
	               case 7:
	                  if (currentChar == 92)
	              	 		stateStack[stateStackSize++] = 8;	
	               	break;
	               case 19:
	                  addStatePair(19, 20); 
	                  break;
	               case 2:
	                  if ((0x2000000020L & oldSet) != 0L) 
	                     addStateRange(15, 16);
	                  break;
	               case 6:
	                  if ((0xffffffffefffffffL & oldSet) != 0L)
	                     addStateRangeIfNew(10, 12);
	                  break;
	               // In this range state 8 accepts '\\', 'b', 'f', 'n', 'r' and 't' (bits 28, 34,
	               // 38, 46, 50 and 52).
	               case 8:
	               	if ((0x14404410000000L & oldSet) != 0L)
					   	addStateRangeIfNew(10, 12);
					   break;
	               case 14:
	                  addStateRange(0, 2);
	                  break;
	               case 11:
	                  if ((0x7fffffe87fffffeL & oldSet) == 0L)
	                     break;
	                  if (kind > 12)
	                     kind = 12;
	                  addStateIfNew(11);
	                  break;
	               case 33:
	                  if ((0x2000000020L & oldSet) != 0L) 
	                     addStateRange(19, 20);
	                  break;
	               case 29:
	                  if ((0x2000000020L & oldSet) != 0L) 
	                     addStateRange(17, 18);
	                  break;
	               // 0x7fffffe87fffffeL covers 'A' to 'Z', '_' and 'a' to 'z', which start an
	               // identifier of kind 12.
	               case 0:
	                  if ((0x7fffffe87fffffeL & oldSet) == 0L)
	                     break;
	                  if (kind > 12)
	                     kind = 12;
	                  addStateIfNew(11);
	                  break;
	               case 21:
	               case 22:
	                  addStatePair(22, 20); 
	                  break;
	               default : break;
	            }
	         } while(stateIndex != startsAt);
	      }
	      else
	      {
	         // For codes 128 and up, hiByte picks a 256-code block, hiWord and hiBit find that
	         // block in a four-long table, and loWord and loBit find the code inside it. For
	         // example, 0x00E9 gives hiByte 0, loWord 3 and bit 41.
	         int hiByte = currentChar >> 8;
	         int hiWord = hiByte >> 6;
	         long hiBit = 1L << (hiByte & 077);
	         int loWord = (currentChar & 0xff) >> 6;
	         long loBit = 1L << (currentChar & 077);
	         do
	         {
	            switch(stateStack[--stateIndex])
	            {
	               case 0:
	                  if (!checkUnicodeCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     break;
	                  if (kind > 12)
	                     kind = 12;
	                  addStateIfNew(11);
	                  break;
	               case 6:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStateRange(10, 12);
	                  break;
	               case 14:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStateRange(0, 2);
	                  break;
	               case 11:
	                  if (!checkUnicodeCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     break;
	                  if (kind > 12)
	                     kind = 12;
	                  addStateIfNew(11);
	                  break;
	               case 19:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStatePair(19, 20); 
	                  break;
	               case 21:
	               case 22:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStatePair(22, 20); 
	                  break;
	               default : break;
	            }
	         } while(stateIndex != startsAt);
	      }
	      // Only positions where some state accepted update the recorded match, so matchedPos ends
	      // at the longest accepted prefix.
	      if (kind != Integer.MAX_VALUE)
	      {
	         matchedKind = kind;
	         matchedPos = curPos;
	         kind = Integer.MAX_VALUE;
	      }
	      ++curPos;
	      // Swaps the halves: stateIndex takes the top of the half just filled, stateStackSize
	      // becomes the bottom of the half just read, and startsAt flips between 0 and 36. The run
	      // ends when nothing was queued; for example, with startsAt 0 and nothing pushed past
	      // slot 36, stateIndex 36 equals the new startsAt 36.
	      if ((stateIndex = stateStackSize) == (startsAt = 36 - (stateStackSize = startsAt)))
	      		return curPos;
	      // At end of input the position after the last examined character is returned; any match
	      // is already recorded.
	      try { currentChar = inputStream.readChar(); }
	      catch(java.io.IOException e) { return curPos; }
	   }
	}
	/**
	 * Same start-state choice as nfaStartState, feeding runNfaAlt.
	 */
	private final int nfaStartStateAlt(int pos, long active0){
		switch (pos)
		{
		   case 0:
		      if ((active0 & 0x100000000L) != 0L)
		         return 1;
		      if ((active0 & 0x200000000L) != 0L)
		         return 13;
		      return -1;
		   default :
		      return -1;
		}
	}
	private final int startNfaAlt(int pos, long active0){
	   return runNfaAlt(nfaStartStateAlt(pos, active0), pos + 1);
	}
	private final int matchAndStartNfaAlt(int curPos, int kind, int state)
	{
	   matchedKind = kind;
	   matchedPos = curPos;
	   try { currentChar = inputStream.readChar(); } catch(java.io.IOException e) { return curPos + 1; }
	   return runNfaAlt(state, curPos + 1);
	}
	/**
	 * Same literal dispatch as operatorDfa for lexical state 0; NFA work goes to runNfaAlt.
	 */
	private final int operatorDfaAlt(){
		switch(currentChar)
		{
		   case 33:
		      matchedKind = 35;
		      return moveStringLiteralDfa1Alt(0x4000000L);
		   case 37:
		      return setMatch(0, 34);
		   case 38:
		      return moveStringLiteralDfa1Alt(0x8000000L);
		   case 40:
		      return setMatch(0, 40);
		   case 41:
		      return setMatch(0, 41);
		   case 42:
		      return setMatch(0, 31);
		   case 43:
		      return setMatch(0, 29);
		   case 44:
		      return setMatch(0, 20);
		   case 45:
		      return setMatch(0, 30);
		   case 46:
		      return matchAndStartNfaAlt(0, 32, 1);
		   case 47:
		      return matchAndStartNfaAlt(0, 33, 13);
		   case 59:
		      return setMatch(0, 19);
		   case 60:
		      matchedKind = 22;
		      return moveStringLiteralDfa1Alt(0x1000000L);
		   case 61:
		      matchedKind = 18;
		      return moveStringLiteralDfa1Alt(0x800000L);
		   case 62:
		      matchedKind = 21;
		      return moveStringLiteralDfa1Alt(0x2000000L);
		   case 91:
		      return setMatch(0, 38);
		   case 93:
		      return setMatch(0, 39);
		   case 94:
		      matchedKind = 36;
		      return moveStringLiteralDfa1Alt(0x2000000000L);
		   case 124:
		      return moveStringLiteralDfa1Alt(0x10000000L);
		   default : 
		      return runNfaAlt(0, 0);
		}
	}
	/**
	 * Same two-character literal logic as moveStringLiteralDfa1, falling back to startNfaAlt.
	 */
	private final int moveStringLiteralDfa1Alt(long active0){
		try { currentChar = inputStream.readChar(); }
		catch(java.io.IOException e) { nfaStartStateAlt(0, active0); return 1; }
		switch(currentChar)
		{
		   case 38:
		      if ((active0 & 0x8000000L) != 0L)
		         return setMatch(1, 27);
		      break;
		   case 61:
		      if ((active0 & 0x800000L) != 0L)
		         return setMatch(1, 23);
		      else if ((active0 & 0x1000000L) != 0L)
		         return setMatch(1, 24);
		      else if ((active0 & 0x2000000L) != 0L)
		         return setMatch(1, 25);
		      else if ((active0 & 0x4000000L) != 0L)
		         return setMatch(1, 26);
		      break;
		   case 94:
		      if ((active0 & 0x2000000000L) != 0L)
		         return setMatch(1, 37);
		      break;
		   case 124:
		      if ((active0 & 0x10000000L) != 0L)
		         return setMatch(1, 28);
		      break;
		   default : 
		      break;
		}
		return startNfaAlt(0, active0);
	}
	/** Same NFA as runNfa, but identifiers may not contain dots and match kind 15. */
	private final int runNfaAlt(int startState, int curPos)
	{
	   // The cases match runNfa except where identifiers are accepted: there the kind is 15
	   // instead of 12, and state 11's mask below 64 leaves out '.'.
	   int stateIndex, startsAt;
	   stateIndex = 0; startsAt = 0;
	   stateStackSize = 36;
	   stateStack[stateIndex++] = startState;
	   int kind = Integer.MAX_VALUE;
	   for(;;)
	   {
	      if (++generation == Integer.MAX_VALUE)
	         resetStateSeen();
	      if (currentChar < 64)
	      {
	         long oldSet = 1L << currentChar;
	         do
	         {
	            switch(stateStack[--stateIndex])
	            {
	               case 0:
	                  if ((0x3ff000000000000L & oldSet) != 0L)
	                  {
	                     if (kind > 7)
	                        kind = 7; 
	                     addStateRangeIfNew(3, 7);
	                  }
	                  else if (currentChar == 47)
	                  	addStateRange(8, 9);
	                  else if (currentChar == 36)
	                  {
	                     if (kind > 15)
	                        kind = 15;
	                     addStateIfNew(11);
	                  }
	                  else if (currentChar == 34)
	                     addStateRangeIfNew(10, 12);
	                  else if (currentChar == 46)
	                     addStateIfNew(1);
	                  break;
	               case 3:
	                  if ((0x280000000000L & oldSet) != 0L) 
	                     addStateIfNew(4); 
	                  break;
	               case 4:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStateIfNew(4);
	                  break;
	               case 1:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStatePair(1, 2);
	                  break;
	               case 5:
	                  if (currentChar == 34)
	                     addStateRangeIfNew(10, 12);
	                  break;
	               case 6:
	                  if ((0xfffffffbffffdbffL & oldSet) != 0L)
	                     addStateRangeIfNew(10, 12);
	                  break;
	               case 8:
	               	if ((0x8400000000L & oldSet) != 0L)
					   	addStateRangeIfNew(10, 12);
					   break;
	               case 9:
	                  if (currentChar == 34 && kind > 11)
	                     kind = 11; 
	                  break;
	               case 10:
	                  if (currentChar == 36)
	                  {
	                     if (kind > 15)
	                        kind = 15;
	                     addStateIfNew(11);
	                  }
	                  break;
	               // 0x3ff001000000000L covers only '0' to '9' and '$', so "a.b" yields the
	               // identifier "a" and then '.' as kind 32.
	               case 11:
	                  if ((0x3ff001000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 15)
	                     kind = 15;
	                  addStateIfNew(11);
	                  break;
	               case 12:
	                  if (currentChar == 47)
	                  	addStateRange(8, 9);
	                  break;
	               case 13:
	                  if (currentChar == 42)
	                     addStatePair(19, 20); 
	                  else if (currentChar == 47)
	                     addStateRangeIfNew(0, 2);
	                  break;
	               case 14:
	                  if ((0xffffffffffffdbffL & oldSet) != 0L)
	                     addStateRangeIfNew(0, 2);
	                  break;
	               case 15:
	                  if ((0x2400L & oldSet) != 0L)
	                     if (kind > 5)
	                        kind = 5; 
	                  break;
	               case 16:
	                  if (currentChar == 10)
	                     if (kind > 5)
	                        kind = 5;
	                  break;
	               case 17:
	                  if (currentChar == 13)
	                     stateStack[stateStackSize++] = 16;
	                  break;
	               case 18:
	                  if (currentChar == 42)
	                     addStatePair(19, 20); 
	                  break;
	               case 19:
	                  if ((0xfffffbffffffffffL & oldSet) != 0L)
	                     addStatePair(19, 20); 
	                  break;
	               case 20:
	                  if (currentChar == 42)
	                     addStateRange(13, 14);
	                  break;
	               case 21:
	                  if ((0xffff7fffffffffffL & oldSet) != 0L)
	                     addStatePair(22, 20); 
	                  break;
	               case 22:
	                  if ((0xfffffbffffffffffL & oldSet) != 0L)
	                     addStatePair(22, 20); 
	                  break;
	               case 23:
	                  if (currentChar == 47)
	                     if (kind > 6)
	                        kind = 6;
	                  break;
	               case 24:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 7)
	                     kind = 7; 
	                  addStateRangeIfNew(3, 7);
	                  break;
	               case 25:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 7)
	                     kind = 7; 
	                  addStateIfNew(25);
	                  break;
	               case 26:
	                  if ((0x3ff000000000000L & oldSet) != 0L) 
	                     addStatePair(26, 27);
	                  break;
	               case 27:
	                  if (currentChar == 46)
	                  {
	                     if (kind > 9)
	                        kind = 9;
	                     addStatePair(28, 29);
	                  }
	                  break;
	               case 28:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9;
	                  addStatePair(28, 29);
	                  break;
	               case 30:
	                  if ((0x280000000000L & oldSet) != 0L) 
	                     addStateIfNew(31); 
	                  break;
	               case 31:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStateIfNew(31);
	                  break;
	               case 32:
	                  if ((0x3ff000000000000L & oldSet) != 0L)
	                     addStatePair(32, 33);
	                  break;
	               case 34:
	                  if ((0x280000000000L & oldSet) != 0L) 
	                     addStateIfNew(35); 
	                  break;
	               case 35:
	                  if ((0x3ff000000000000L & oldSet) == 0L)
	                     break;
	                  if (kind > 9)
	                     kind = 9; 
	                  addStateIfNew(35);
	                  break;
	               default : break;
	            }
	         } while(stateIndex != startsAt);
	      }
	      else if (currentChar < 128)
	      {
	         long oldSet = 1L << (currentChar & 077);
	         do
	         {
	            switch(stateStack[--stateIndex])
	            {
	            	case 7:
	            		if (currentChar == 92)
	            	 		stateStack[stateStackSize++] = 8;	
	            		break;
	               case 19:
	                  addStatePair(19, 20); 
	                  break;
	               case 2:
	                  if ((0x2000000020L & oldSet) != 0L) 
	                     addStateRange(15, 16);
	                  break;
	               case 6:
	                  if ((0xffffffffefffffffL & oldSet) != 0L)
	                     addStateRangeIfNew(10, 12);
	                  break;
	               case 8:
	               	if ((0x14404410000000L & oldSet) != 0L)
					   	addStateRangeIfNew(10, 12);
					   break;
	               case 14:
	                  addStateRange(0, 2);
	                  break;
	               case 11:
	                  if ((0x7fffffe87fffffeL & oldSet) == 0L)
	                     break;
	                  if (kind > 15)
	                     kind = 15;
	                  addStateIfNew(11);
	                  break;
	               case 33:
	                  if ((0x2000000020L & oldSet) != 0L) 
	                     addStateRange(19, 20);
	                  break;
	               case 29:
	                  if ((0x2000000020L & oldSet) != 0L) 
	                     addStateRange(17, 18);
	                  break;
	               case 0:
	                  if ((0x7fffffe87fffffeL & oldSet) == 0L)
	                     break;
	                  if (kind > 15)
	                     kind = 15;
	                  addStateIfNew(11);
	                  break;
	               case 21:
	               case 22:
	                  addStatePair(22, 20); 
	                  break;
	               default : break;
	            }
	         } while(stateIndex != startsAt);
	      }
	      else
	      {
	         int hiByte = currentChar >> 8;
	         int hiWord = hiByte >> 6;
	         long hiBit = 1L << (hiByte & 077);
	         int loWord = (currentChar & 0xff) >> 6;
	         long loBit = 1L << (currentChar & 077);
	         do
	         {
	            switch(stateStack[--stateIndex])
	            {
	               case 0:
	                  if (!checkUnicodeCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     break;
	                  if (kind > 15)
	                     kind = 15;
	                  addStateIfNew(11);
	                  break;
	               case 6:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStateRange(10, 12);
	                  break;
	               case 14:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStateRange(0, 2);
	                  break;
	               case 11:
	                  if (!checkUnicodeCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     break;
	                  if (kind > 15)
	                     kind = 15;
	                  addStateIfNew(11);
	                  break;
	               case 19:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStatePair(19, 20); 
	                  break;
	               case 21:
	               case 22:
	                  if (checkCharInSet(hiByte, hiWord, loWord, hiBit, loBit))
	                     addStatePair(22, 20); 
	                  break;
	               default : break;
	            }
	         } while(stateIndex != startsAt);
	      }
	      if (kind != Integer.MAX_VALUE)
	      {
	         matchedKind = kind;
	         matchedPos = curPos;
	         kind = Integer.MAX_VALUE;
	      }
	      ++curPos;
	      if ((stateIndex = stateStackSize) == (startsAt = 36 - (stateStackSize = startsAt)))
	        return curPos;
	      try { currentChar = inputStream.readChar(); }
	      catch(java.io.IOException e) { return curPos; }
	   }
	}
	/**
	 * Decides membership for codes 128 and up in states 6, 14, 19, 21 and 22. Block 0 is checked
	 * per code in lexBitsetB; other blocks are checked whole in lexBitsetA. With these tables
	 * every such code is accepted: lexBitsetB[2] and [3] are -1, and lexBitsetA lacks only the bit
	 * for block 0, which the first case handles.
	 */
	private static final boolean checkCharInSet(int hiByte, int hiWord, int loWord, long hiBit, long loBit)
	{
	   switch(hiByte)
	   {
	      case 0:
	         return ((lexBitsetB[loWord] & loBit) != 0L);
	      default : 
	         if ((lexBitsetA[hiWord] & hiBit) != 0L)
	            return true;
	         return false;
	   }
	}
	/**
	 * Identifier set for codes 128 and up. Blocks 0, 48, 49, 51 and 61 have per-code tables; any
	 * other block is wholly in or out according to its bit in unicodeBitsetA.
	 */
	private static final boolean checkUnicodeCharInSet(int hiByte, int hiWord, int loWord, long hiBit, long loBit)
	{
	   switch(hiByte)
	   {
	      case 0:
	         return ((unicodeBitsetB[loWord] & loBit) != 0L);
	      case 48:
	         return ((unicodeBitsetC[loWord] & loBit) != 0L);
	      case 49:
	         return ((unicodeBitsetD[loWord] & loBit) != 0L);
	      case 51:
	         return ((unicodeBitsetE[loWord] & loBit) != 0L);
	      case 61:
	         return ((unicodeBitsetF[loWord] & loBit) != 0L);
	      default : 
	         if ((unicodeBitsetA[hiWord] & hiBit) != 0L)
	            return true;
	         return false;
	   }
	}
	/**
	 * Each table is four longs (256 bits), indexed by hiWord or loWord and tested with hiBit or
	 * loBit.
	 */
	static final long[] lexBitsetA = {-2L, -1L, -1L, -1L};
	static final long[] lexBitsetB = {0L, 0L, -1L, -1L};
	static final long[] unicodeBitsetA = {2301339413881290750L, -16384L, 4294967295L, 432345564227567616L};
	static final long[] unicodeBitsetB = {0L, 0L, 0L, -36028797027352577L};
	static final long[] unicodeBitsetC = {0L, -1L, -1L, -1L};
	static final long[] unicodeBitsetD = {-1L, -1L, 65535L, 0L};
	static final long[] unicodeBitsetE = {-1L, -1L, 0L, 0L};
	static final long[] unicodeBitsetF = {70368744177663L, 0L, 0L, 0L};
	/** NFA state ids referenced by index ranges in the add-state helpers. */
	static final int[] nextStateIds = {14, 15, 17, 25, 26, 27, 32, 33, 13, 18, 6, 7, 9, 21, 23, 3, 4, 30, 31, 34, 35};
	/** Fixed images of token kinds; null where the image comes from the input. */
	public static final String[] tokenImage = {"", null, null, null, null, null, null, null, null, null, null, null, null, null,
	        null, null, null, null, "=", ";", ",", ">", "<", "==", "<=", ">=", "!=", "&&", "||", "+", "-", "*", ".",
	        "/", "%", "!", "^", "^^", "[", "]", "(", ")"};
	/**
	 * A name's index is the value used by curLexState and switchLexState.
	 */
	public static final String[] lexStateNames = {"NO_DOT_IN_IDENTIFIERS", "DEFAULT"};
	/** Lexical state to switch to after each token kind, -1 for none. */
	public static final int[] newLexState = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
	        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	/** Token kinds that are returned to the caller. */
	static final long[] validTokenMask = {4398046288513L};
	/** Token kinds that are skipped. */
	static final long[] skipTokenMask = {126L};
	/** Constructor. */
	public Lexer(CharStream stream){
	   this.inputStream = stream;
	}
	/** Constructor. */
	public Lexer(CharStream stream, int lexState){
	   // switchLexState throws LexerError for any state but 0 or 1, so this constructor fails
	   // rather than start in an unknown state.
	   this(stream);
	   switchLexState(lexState);
	}
	/** Reinitialise lexer. */
	public void reInit(CharStream stream){
	  	// Clears the match state and returns to the default lexical state for the new stream;
	  	// resetStateSeen drops stale generation marks.
	  	stateStackSize = 0;
	   matchedPos = 0;
	   curLexState = defaultLexState;
	   inputStream = stream;
	   resetStateSeen();
	}
	/**
	 * Sets every slot below the new generation so that no state counts as queued. runNfa
	 * increments generation before use, so the first value used is Integer.MIN_VALUE + 2.
	 */
	private final void resetStateSeen(){
		   generation = Integer.MIN_VALUE + 1;
		   int i = 36;
		   while (i-- > 0)
		      stateGeneration[i] = Integer.MIN_VALUE;
	}
	/** Reinitialise lexer. */
	public void reInit(CharStream stream, int lexState)
	{
	   reInit(stream);
	   switchLexState(lexState);
	}
	/** Switch to specified lex state. */
	public void switchLexState(int lexState)
	{
	   // Only states 0 and 1 exist; anything else throws before curLexState is touched.
	   if (lexState >= 2 || lexState < 0)
	      throw new LexerError("Error: Ignoring invalid lexical state : " + lexState +
	         ". State unchanged.", 2);
	   else
	      this.curLexState = lexState;
	}
	/**
	 * Builds a Token for matchedKind from the stream's current token bounds. Call it only after
	 * the stream has been backed up to the end of the match.
	 */
	protected Token makeToken(){
	   Token t = Token.newToken(matchedKind);
	   String curTokenImage = tokenImage[matchedKind];
	   // Kinds with fixed text use it, kind 0 giving the empty string. Null entries (kinds 1 to
	   // 17) copy the matched characters from the stream.
	   t.image = curTokenImage == null ? inputStream.getImage() : curTokenImage;
	   t.beginLine = inputStream.getBeginLine();
	   t.beginColumn = inputStream.getBeginColumn();
	   t.endLine = inputStream.getEndLine();
	   t.endColumn = inputStream.getEndColumn();
	   return t;
	}
	/**
	 * Loops until it can return a token. Each pass starts a token, skips blanks and runs the
	 * matcher for the current lexical state. It then backs up surplus characters and returns or
	 * skips the token, or throws LexerError if nothing matched.
	 */
	public Token nextToken(){
		  int curPos = 0;
		  for (;;)
		  {
		    // End of input before a token starts yields kind 0.
		    try { currentChar = inputStream.beginToken(); }
		    catch(java.io.IOException e) {
		      matchedKind = 0;
		      return makeToken();
		    }
		    switch(curLexState)
		    {
		      case 0:
		        try
		        {
		          // Each beginToken call moves the token start, so the first non-blank character
		          // becomes the token's first character. The mask 0x100002600L has bits 9, 10, 13
		          // and 32 (tab, LF, CR, space). The currentChar <= 32 guard keeps the shift below
		          // 64, so higher codes are not folded onto these bits. End of input while
		          // skipping restarts the loop, where beginToken is tried again.
		          inputStream.backup(0);
		          while (currentChar <= 32 && (0x100002600L & (1L << currentChar)) != 0L)
		            currentChar = inputStream.beginToken();
		        }
		        catch(java.io.IOException e1) { continue; }
		        // Reset before matching, so Integer.MAX_VALUE afterwards means no pattern
		        // accepted.
		        matchedKind = Integer.MAX_VALUE;
		        matchedPos = 0;
		        curPos = operatorDfaAlt();
		        break;
		      case 1:
		        try
		        {
		          inputStream.backup(0);
		          while (currentChar <= 32 && (0x100002600L & (1L << currentChar)) != 0L)
		            currentChar = inputStream.beginToken();
		        }
		        catch(java.io.IOException e1) { continue; }
		        matchedKind = Integer.MAX_VALUE;
		        matchedPos = 0;
		        curPos = operatorDfa();
		        break;
		      default:
		      	break;
		    }
		    if (matchedKind != Integer.MAX_VALUE)
		    {
		      // The matcher may have read past the match. For "=x", curPos is 2 and matchedPos is
		      // 0, so one character goes back to the stream.
		      if (matchedPos + 1 < curPos)
		        inputStream.backup(curPos - matchedPos - 1);
		      // Tests bit matchedKind of validTokenMask, whose set kinds are 0, 7, 9, 11, 12, 15
		      // and 18 to 41. Other kinds, including 5 and 6 from the slash patterns, are dropped,
		      // and the loop starts the next token.
		      if ((validTokenMask[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
		      {
		        Token matchedToken = makeToken();
		        // Every newLexState entry is -1, so with the current table neither branch changes
		        // the lexical state.
		        if (newLexState[matchedKind] != -1)
		          curLexState = newLexState[matchedKind];
		        return matchedToken;
		      }
		      else
		      {
		        if (newLexState[matchedKind] != -1)
		          curLexState = newLexState[matchedKind];
		        continue;
		      }
		    }
		    // Nothing matched, so the error is placed at the stream's end position. One character
		    // is read as a probe to tell end of input from an unmatched character.
		    int errorLine = inputStream.getEndLine();
		    int errorColumn = inputStream.getEndColumn();
		    boolean eofSeen = false; String errorAfter = null;
		    // On success the probe read is undone by this backup(1), and the second backup(1)
		    // below steps back once more before the image is taken.
		    try { inputStream.readChar(); inputStream.backup(1); }
		    catch(java.io.IOException e1) {
		      eofSeen = true;
		      // errorAfter is empty when at most one character was read.
		      errorAfter = curPos <= 1 ? "" : inputStream.getImage();
		      // At end of input the error position moves past the last character: to column 0 of
		      // the next line after LF or CR, otherwise one column right.
		      if (currentChar == '\n' || currentChar == '\r') {
		        errorLine++;
		        errorColumn = 0;
		      }
		      else
		        errorColumn++;
		    }
		    if (!eofSeen) {
		      inputStream.backup(1);
		      errorAfter = curPos <= 1 ? "" : inputStream.getImage();
		    }
		    throw new LexerError(eofSeen, curLexState, errorLine, errorColumn, errorAfter, currentChar, 0);
		  	}
		 }	
}
