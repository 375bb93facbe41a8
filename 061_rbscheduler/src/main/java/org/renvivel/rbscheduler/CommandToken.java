package org.renvivel.rbscheduler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

// CommandToken class
// Stores a portion of a program-calling command
// as either an unparsed string literal, or a tag
// representing a substitution to be made at runtime.

public class CommandToken
{
  static final Logger logger = Logger.getLogger(CommandToken.class);
  private static final String classLogName = "CommandToken";

  // tokenType values:
  // The token types are numbered sequentially starting with ESCAPED_PREFIX as type 0.
  static final int ESCAPED_PREFIX = 0; // corresponds to element 0 of the tokenIdentifierList
  static final int FILESYSTEM_PATH_LIST = 1; // corresponds to element 1 of the tokenIdentifierList
  static final int FILESYSTEM_PATH = 2; // corresponds to element 2 of the tokenIdentifierList
  static final int RB_NAME = 3; // corresponds to element 3 of the tokenIdentifierList
  static final int RECIPE_NAME = 4; // corresponds to element 4 of the tokenIdentifierList
  static final int RECIPE_PARAMETERS = 5; // corresponds to element 5 of the tokenIdentifierList
  static final int INSTRUMENT_NAME = 6; // corresponds to element 6 of the tokenIdentifierList
  static final int SOF_PATH = 7; // corresponds to element 7 of the tokenIdentifierList
  static final int PRODUCT_DIRECTORY = 8; // corresponds to element 8 of the tokenIdentifierList
  static final int PRODUCT_NAME_PREFIX = 9; // corresponds to element 9 of the tokenIdentifierList
  static final int RBS_RB_WORKING_DIRECTORY = 10; // corresponds to element 10 of the tokenIdentifierList
  static final int RBS_JOB_WORKING_DIRECTORY = 11; // corresponds to element 11 of the tokenIdentifierList
  static final int RBS_JOB_INSTANCE = 12; // corresponds to element 12 of the tokenIdentifierList

  // There is no element of the tokenIdentifierList string array that
  // corresponds to this STRING_LITERAL type.
  static final int STRING_LITERAL = 13;

  static final char variablePrefixChar = '$';

  static final int TOKEN_SUBSTITUTION_ARRAY_LENGTH = 13; // one entry per element of the tokenIdentifierList
  static final int TOKEN_PERMISSION_ARRAY_LENGTH = 13; // one entry per element of the tokenIdentifierList

  static final List<String> tokenIdentifierList = // list position corresponds to token type.
  Collections.unmodifiableList(Arrays
    .asList(new String[] {
    // An identifier that is a prefix of another one must come after it,
    // since the first matching identifier is taken.
    String.valueOf(variablePrefixChar), // 0
    "FILESYSTEM_PATH_LIST", // 1
    "FILESYSTEM_PATH", // 2
    "RB_NAME", // 3
    "RECIPE_NAME", // 4
    "RECIPE_PARAMETERS", // 5
    "INSTRUMENT_NAME", // 6
    "SOF_PATH", // 7
    "PRODUCT_DIRECTORY", // 8
    "PRODUCT_NAME_PREFIX", // 9
    "RBS_RB_WORKING_DIRECTORY", // 10
    "RBS_JOB_WORKING_DIRECTORY", // 11
    "RBS_JOB_INSTANCE", // 12
  })); // Must remain immutable to allow safe publication!

  ////////////////////////////////////////

  private final int tokenType;
  private final String stringLiteral;

  ////////////////////////////////////////

  // Create a CommandToken containing a single variable substitution.
  // The tokenType must not be STRING_LITERAL,
  // and must be valid (a non-negative integer less than the number of tokenIdentifiers).
  private CommandToken(int tokenType) throws IllegalArgumentException
  {
    logger.trace(classLogName + "::CommandToken(int)");

    // Accepts 0 to RBS_JOB_INSTANCE inclusive, so ESCAPED_PREFIX (0) is allowed but STRING_LITERAL
    // (13) and anything outside 0..12 is rejected; the message distinguishes the two cases.
    if ((tokenType >= 0) && (tokenType <= RBS_JOB_INSTANCE)) {
      // (tokenType is valid)
      this.tokenType = tokenType;
      this.stringLiteral = null;
    } else {
      // (tokenType is invalid)
      String errorMessage = classLogName + "::CommandToken(int) - tokenType ["
        + getTokenTypeString(tokenType)
        + ((tokenType == STRING_LITERAL) ? "] is not permitted with this constructor."
          : "] not recognised.");
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }
  }


  // Create a CommandToken containing a StringLiteral.
  private CommandToken(String stringLiteral) throws NullPointerException
  {
    // Allow the StringLiteral to be empty, although an empty CommandToken may later be discarded.
    logger.trace(classLogName + "::CommandToken(String)");

    // A null literal is refused up front so that every STRING_LITERAL token carries a non-null
    // string; the formatting methods read stringLiteral without checking.
    if (stringLiteral == null) {
      String errorMessage = classLogName + "::CommandToken(String) - "
        + "stringLiteral must not be null."; 
      logger.fatal(errorMessage);
      throw new NullPointerException(errorMessage);
    } else {
      this.tokenType = STRING_LITERAL;
      this.stringLiteral = stringLiteral;
    }
  }


  // Return this token's type, i.e. one of the token type constants.
  int getTokenType()
  {
    logger.trace(classLogName + "::getTokenType()");

    return tokenType;
  }


  // Return a String containing the name of the token type.
  String getTokenTypeString()
  {
    logger.trace(classLogName + "::getTokenTypeString()");

    return getTokenTypeString(this.tokenType);
  }


  // Return a String containing the name of the specified token type.
  static String getTokenTypeString(int tokenType)
  {
    logger.trace(classLogName + "::getTokenTypeString(int)");

    String typeString = null;

    // Index 0 is excluded here because its list entry is the bare "$" character, which would print
    // as an unhelpful name; it gets the readable "ESCAPED_PREFIX" below instead.
    if ((tokenType > 0) && (tokenType < tokenIdentifierList.size())) {
      typeString = tokenIdentifierList.get(tokenType);
    } else if (tokenType == ESCAPED_PREFIX) {
      typeString = "ESCAPED_PREFIX";
    } else if (tokenType == STRING_LITERAL) {
      typeString = "STRING_LITERAL";
    } else {
      // Out-of-range values are named rather than thrown, so this can be used while building the
      // constructor's own error message.
      typeString = "UNKNOWN[" + tokenType + "]";
    }

    return typeString;
  }


  // Return the stringLiteral contained in the CommandToken.
  // May only be called on a CommandToken that contains a string literal.
  String getStringLiteral() throws UnsupportedOperationException
  {
    logger.trace(classLogName + "::getStringLiteral()");

    // Variable tokens hold a null stringLiteral, so returning it for them would hand the caller a
    // null instead of an error.
    if (this.tokenType != STRING_LITERAL) {
      String errorMessage = classLogName + "::getStringLiteral() - "
        + "this CommandToken has type [" + getTokenTypeString() + "], "
        + "but this method may only be called on the [" + getTokenTypeString(STRING_LITERAL)
        + "] type."; 
      logger.fatal(errorMessage);
      throw new UnsupportedOperationException(errorMessage);
    } else {
      return this.stringLiteral;
    }
  }


  // Return a list of CommandTokens by scanning the commandLine
  // for $-prepended tokenIdentifiers permitted by the tokenPermissionArray.
  // Adjacent non-token characters are converted into a single CommandToken.
  // Specifying escapeDollar = true
  // arranges for any occurrence of $$ to be entered as a single $ in a StringLiteral.
  static List<CommandToken> getTokenList(String commandLine, boolean escapeDollar,
    boolean[] tokenPermissionArray) throws NullPointerException, ParseException
  {
    logger.trace(classLogName + "::getTokenList()");

    if ((commandLine == null) || (tokenPermissionArray == null)) {
      String errorMessage = classLogName + "::getTokenList() - "
        + "commandLine [" + commandLine + "] and "
        + "tokenPermissionArray [" + tokenPermissionArray + "] "
        + "must not be null.";
      logger.fatal(errorMessage);
      throw new NullPointerException(errorMessage);
    } else if (tokenPermissionArray.length != TOKEN_PERMISSION_ARRAY_LENGTH) {
      String errorMessage = classLogName + "::getTokenList() "
        + "tokenPermissionArray must have length TOKEN_PERMISSION_ARRAY_LENGTH ["
        + TOKEN_PERMISSION_ARRAY_LENGTH + "].";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    } else {

      logger.debug(classLogName + "::getTokenList() - "
        + "parsing command line [" + commandLine + "].");

      LinkedList<CommandToken> tokenList = new LinkedList<CommandToken>();
      String stringLiteral = "";

      // The loop index is advanced inside the body as well as by i++, so after a match i lands on
      // the last character of the identifier and the next iteration starts just past it.
      for (int i = 0; i < commandLine.length(); i++) {

        if (commandLine.charAt(i) == variablePrefixChar) {

          boolean parsedToken = false;
          // Identifiers are tried in list order and the first match wins, so
          // "$FILESYSTEM_PATH_LIST" is read as type 1 only because it precedes "FILESYSTEM_PATH";
          // reordering the list changes how input parses.
          int j = 0;
          while (j < tokenIdentifierList.size()) {
            // The identifier is matched at the character after the '$'. For "$$", entry 0 ("$")
            // matches, so with escapeDollar a single '$' joins the literal and i advances by one,
            // consuming both characters.
            if (commandLine.startsWith(tokenIdentifierList.get(j), i + 1)) {
              // (tokenIdentifierList[j] is present)
              if (tokenPermissionArray[j]) {
                parsedToken = true;
                // With escapeDollar false but entry 0 permitted, "$$" becomes an ESCAPED_PREFIX
                // token instead, which getCommandLineString later prints back as a single '$'.
                if (escapeDollar && (j == 0)) {
                  // (Do not convert the escapedPrefix into a token.)
                  // The escaped variablePrefixChar is incorporated
                  // into the StringLiteral.
                  stringLiteral = stringLiteral + variablePrefixChar;
                } else {
                  // (!(escapeDollar && (j == 0)))
                  // If it exists, extract the existing StringLiteral.
                  if (!stringLiteral.equals("")) {
                    // The pending literal is flushed before the variable token is added so that
                    // the token order matches the order in the command line; empty literals are
                    // never stored.
                    tokenList.add(new CommandToken(stringLiteral));
                    stringLiteral = "";
                  }
                  // Now, add a new Variable CommandToken representing
                  // the Variable whose tokenIdentifier was found in position j.
                  tokenList.add(new CommandToken(j));
                }

                // Skip the thus-far-parsed token.
                i = i + tokenIdentifierList.get(j).length();

                break;
              } else {
                // (!tokenPermissionArray[j]).
                String errorMessage = classLogName + "::getTokenList() - "
                  + "prohibited identifier ["
                  + variablePrefixChar
                  + tokenIdentifierList.get(j)
                  + "] found at index [" + i
                  + "] in command line [" + commandLine + "].";
                logger.error(errorMessage);
                // A recognised but prohibited identifier stops the parse at once; later
                // identifiers are not tried even if a longer permitted one would also match.
                throw new ParseException(errorMessage, i);
              }
            } else {
              // (tokenIdentifierList[j] is absent)
              j++;
            }
          }
          // Reached when no identifier follows the '$', for example a trailing '$' at the end of
          // the line or "$FOO"; the error offset is the position of the '$'.
          if (!parsedToken) {
            String errorMessage = classLogName + "::getTokenList() - "
              + "orphan '" + variablePrefixChar + "' or unknown variable identifier"
              + " found at index [" + i
              + "] in command line [" + commandLine + "].";
            logger.error(errorMessage);
            throw new ParseException(errorMessage, i);
          }

        } else {
          // (!(commandLine.charAt(i) == variablePrefixChar))
          stringLiteral = stringLiteral + commandLine.charAt(i);
        }
      }
      // (Reached the end of the command line.)
      // Save any unsaved StringLiteral.
      if (!stringLiteral.equals("")) {
        // An input with no characters, or one made only of variables, produces no literal token
        // here, so the returned list may be empty.
        tokenList.add(new CommandToken(stringLiteral));
        stringLiteral = "";
      }

      logger.debug(classLogName + "::getTokenList() - "
        + "command line parsed as [" + getTokenListString(tokenList) + "].");

      // Return an unmodifiable copy of the LinkedList.
      return Collections.unmodifiableList(new ArrayList<CommandToken>(tokenList));
    }
  }


  // Return a string loggable containing all the tokens.
  static String getTokenListString(List<CommandToken> tokenList)
  {
    logger.trace(classLogName + "::getTokenListString()");

    if (tokenList == null) {
      String errorMessage = classLogName + "::getTokenListString() - "
        + "tokenList must not be null.";
      logger.fatal(errorMessage);
      throw new NullPointerException(errorMessage);
    }

    String tokenListString = "";

    for (Iterator<CommandToken> iterator = tokenList.iterator(); iterator.hasNext();) {
      CommandToken currentToken = iterator.next();

      tokenListString = tokenListString + "[" + currentToken.getTokenTypeString();
      // Only the StringLiterals need to be written in full.
      if (currentToken.tokenType == STRING_LITERAL) {
        tokenListString = tokenListString + "[" + currentToken.stringLiteral + "]";
      }
      tokenListString = tokenListString + "]";
    }

    return tokenListString;
  }


  // Return the command line with all variable CommandTokens
  // being replaced by strings as specified in the tokenSubstitutionArray
  // (and escapedPrefix being converted into variablePrefixChar),
  // and all other tokens being printed as they were found.
  // Null entries in the tokenSubstitutionArray are replaced by nothing.
  static String getCommandLineString(List<CommandToken> tokenList, String[] tokenSubstitutionArray)
  {
    if ((tokenList == null) || (tokenSubstitutionArray == null)) {
      String errorMessage = classLogName + "::getCommandLineString() - "
        + "tokenList [" + tokenList + "] and "
        + "tokenSubstitutionArray [" + tokenSubstitutionArray + "] "
        + "must not be null.";
      logger.fatal(errorMessage);
      throw new NullPointerException(errorMessage);
    } else if (tokenSubstitutionArray.length != TOKEN_SUBSTITUTION_ARRAY_LENGTH) {
      String errorMessage = classLogName + "::getCommandLineString() "
        + "tokenSubstitutionArray must have length TOKEN_SUBSTITUTION_ARRAY_LENGTH ["
        + TOKEN_SUBSTITUTION_ARRAY_LENGTH + "].";
      logger.fatal(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    } else {

      StringBuffer buffer = new StringBuffer();

      for (Iterator<CommandToken> it = tokenList.iterator(); it.hasNext();) {
        String nextStringToAppend = null;
        CommandToken token = it.next();
        // ESCAPED_PREFIX must be matched before the default branch, because
        // tokenSubstitutionArray[0] is a substitution slot that is otherwise never used for
        // output.
        switch (token.tokenType) {
        case ESCAPED_PREFIX:
          nextStringToAppend = tokenIdentifierList.get(0);
          break;
        case STRING_LITERAL:
          nextStringToAppend = token.stringLiteral;
          break;
        // Any remaining type is 1..12, a valid index into the 13-element array, since the
        // constructors only admit 0..13 and the two ends are handled above.
        default:
          // That is, if the token is a variable
          nextStringToAppend = tokenSubstitutionArray[token.tokenType];
        }
        // A null substitution drops the variable entirely, so "a$RB_NAMEb" with a null RB_NAME
        // entry yields "ab".
        if (nextStringToAppend != null) {
          buffer.append(nextStringToAppend);
        }
      }

      return buffer.toString();
    }
  }
}
