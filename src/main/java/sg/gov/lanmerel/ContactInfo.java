/*
 * Checks an email address and a contact number against fixed format rules. Each method returns a
 * new two-element array: "Y" or "N", then an empty string on success or a short reason on failure.
 * The email check runs a nested chain of whole-address tests, splits the address at its single
 * '@', then tests the user and domain parts. The number check runs length, prefix and digit tests
 * in one else-if chain. Neither method keeps state between calls.
 */
package sg.gov.lanmerel;

import java.util.StringTokenizer;

public class ContactInfo {
    public ContactInfo() {
    }

    public String[] isEmailAddressValid(String usedFor, String emailAddress) {
        String[] answer = new String[2];
        String emailUserName;
        String emailDomainName;
        int atSymIndex;
        boolean isValid = true;
        String errMsg = "";

        int DOMAINNAME_MINLEN = 1;
        // These characters are rejected anywhere in the address, the domain included, not only in
        // the user part.
        String INVALID_USERNAME_CHARS = "(){}<>,;:|^\\\'\"";

        // Both parts stay empty unless every test in the chain passes, so the user and domain
        // tests below are skipped for any address the chain already rejected.
        emailUserName = "";
        emailDomainName = "";

        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
            // Trimming first means surrounding spaces neither count toward the minimum length of 5
            // nor shift the '@' position.
            atSymIndex = emailAddress.indexOf("@");
        } else {
            // A null address is rejected by the first test below, so this index is never read on
            // that path.
            atSymIndex = 0;
        }


        // ========================================================================
        //
        // Email format validation
        //
        // ========================================================================
        // Validate for null
        // ------------------------------------------
        if (emailAddress == null) {
            isValid = false;
            errMsg = "null";
        } else {

            // ------------------------------------------
            // Validate for empty string
            // ------------------------------------------
            if (emailAddress.equals("")) {
                isValid = false;
                errMsg = "empty string";
            } else {

                // ------------------------------------------
                // Validate minimum length of 5
                // ------------------------------------------
                if (emailAddress.length() < 5) {
                    isValid = false;
                    errMsg = "length is less than 5";
                } else {

                    // ------------------------------------------
                    // Validate for invalid characters
                    // ------------------------------------------
                    if (containsAnyOf(emailAddress, INVALID_USERNAME_CHARS)) {
                        isValid = false;
                        errMsg = "user contain invalid char";
                    } else {

                        // ------------------------------------------
                        // Validate for missing @ symbol
                        // ------------------------------------------
                        if (atSymIndex < 0) {
                            isValid = false;
                            errMsg = "no '@' char";
                        } else {

                            // ------------------------------------------
                            // Validate for one and only one @ sym
                            // ------------------------------------------
                            if (emailAddress.lastIndexOf("@") > atSymIndex) {
                                isValid = false;
                                errMsg = "more than 1 '@' char";
                            } else if (atSymIndex == 0) {
                                // An index of 0 means the address starts with '@'.
                                isValid = false;
                                errMsg = "no user before '@' char";
                            } else {
                                emailUserName = emailAddress.substring(0, atSymIndex);
                                emailDomainName = emailAddress.substring(atSymIndex + 1);
                            }
                        }
                    }
                }
            }
        }

        // ------------------------------------------
        // Validate username does not start or end with dot
        // ------------------------------------------
        if (!(emailUserName.equals("")) && (emailUserName.startsWith(".") || emailUserName.endsWith("."))) {
            isValid = false;
            errMsg = "user contain dot char";
        }

        if (!(emailDomainName.equals(""))) {
            // ------------------------------------------
            // Validate for missing dot in domain name
            // ------------------------------------------
            if (emailDomainName.indexOf(".") < 0) {
                isValid = false;
                errMsg = "domain contain no dot char";
            } else {

                // ------------------------------------------
                // Validate domain does not start or end with dot
                // ------------------------------------------
                if (emailDomainName.startsWith(".") || emailDomainName.endsWith(".")) {
                    isValid = false;
                    errMsg = "domain start or end with dot char";
                } else {
                    String[] elements;
                    // StringTokenizer skips empty tokens, so "a..b" yields just "a" and "b". That
                    // is why consecutive dots need the separate ".." test below.
                    StringTokenizer st = new StringTokenizer(emailDomainName, ".");
                    elements = new String[st.countTokens()];
                    if (elements.length >= 2) {
                        // ------------------------------------------
                        //  Validate length of each domain token
                        // ------------------------------------------
                        for (int z = 0; st.hasMoreTokens(); z++) {
                            elements[z] = st.nextToken();
                            int domainStrLen = elements[z].length();
                            if (domainStrLen < DOMAINNAME_MINLEN)
                            {
                                isValid = false;
                                errMsg = "one of the domain contain less than 2 char";
                            }
                        }
                        if (emailDomainName.indexOf("..") >= 0) {
                            isValid = false;
                            errMsg = "domain contain consecutive dot char";
                        }
                    } else {
                        isValid = false;
                        errMsg = "contain less than 2 domain";
                    }
                }
            }
        }
        // isValid starts true and is only ever cleared, so any failing test gives "N". The reason
        // is dropped on success.
        answer[0] = (isValid?"Y":"N");
        answer[1] = (isValid?"":errMsg);
        return answer;
    }

    /**
     * The first failing test in the else-if chain gives the reason. For example, "61234567"
     * returns {"Y", ""}. "9991234" fails on length, since it has 7 characters. "99912345" fails
     * the 999 prefix test before any digit is checked.
     */
    public String[] isContactNumberValid(String usedFor, String contactNumber) {

        String[] answer = new String[2];
        boolean isValid = true;
        String errMsg = "";
        if (contactNumber != null) {
            contactNumber = contactNumber.trim();
        }

        // ------------------------------------------
        // Validate for null/ empty string
        // ------------------------------------------
        if (contactNumber == null) {
            isValid = false;
            errMsg = "null";
        } else if (contactNumber.equals("")) {
            isValid = false;
            errMsg = "empty string";
        } else if (contactNumber.length() < 8) {
            // ------------------------------------------
            // Validate for length
            // ------------------------------------------
            isValid = false;
            errMsg = "string length less than 8";
        } else if (contactNumber.length() > 15) {
            // Only 8 to 15 characters after trimming get past this point, so the three-character
            // prefix below always exists.
            isValid = false;
            errMsg = "string length more than 15";
        } else if (contactNumber.length() > 3) {
            // ------------------------------------------
            // Validate for first 3 digit for not 999 and 995
            // ------------------------------------------
            if (contactNumber.substring(0, 3).equals("999")) {
                isValid = false;
                errMsg = "first 3 number is 999";
            } else {
                // The prefix tests run before the digit test, so "999abc12" reports the 999 prefix
                // rather than a non-numeric string.
                if (contactNumber.substring(0, 3).equals("995")) {
                    isValid = false;
                    errMsg = "first 3 number is 995";
                } else {
                    // ------------------------------------------
                    // Validate for numeric
                    // ------------------------------------------
                    for (int z = 0; z < contactNumber.length(); z++) {
                        // Each character is parsed on its own. A space, '+', '-' or any other
                        // non-digit throws NumberFormatException, so "6123 4567" fails here. The
                        // loop does not stop at the first failure, but the message is the same
                        // each time.
                        try {
                            Integer.parseInt(contactNumber.substring(z, z + 1));
                        } catch (NumberFormatException e) {
                            isValid = false;
                            errMsg = "string is not numeric";
                        }
                    }
                }
            }
        }
        // The result has the same shape as the email check: "Y" with an empty reason, or "N" with
        // the stored message.
        answer[0] = (isValid?"Y":"N");
        answer[1] = (isValid?"":errMsg);
        return answer;
    }

    /**
     * Returns true if any character of the first string appears in the second; an empty first
     * string gives false. The second string holds the rejected characters.
     */
    private boolean containsAnyOf(String pstrString, String rejectedChars) {
        for (int intCounter = 0; intCounter < pstrString.length(); intCounter++) {
            char chrChar = pstrString.charAt(intCounter);
            if (rejectedChars.indexOf(chrChar) != -1) {
                return true;
            }
        }
        return false;
    }
}
