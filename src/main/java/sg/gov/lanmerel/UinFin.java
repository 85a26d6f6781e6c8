/*
 * Validates a nine-character identifier made of a prefix letter, seven digits and a check letter,
 * and reports whether it is a UIN, a FIN or badly formed. checkUINFIN runs the format checks with
 * the isCharsInBag, isNumeric and isAlphabetic helpers. It then sends the digits to checkUIN or
 * checkFIN for a weighted checksum, and turns that number into the expected letter through
 * UINTable or FINTable. The class keeps no state between calls.
 */
package sg.gov.lanmerel;

public class UinFin {
    /**
     * Returns a two-element array: the first slot is the status code listed after the return
     * statement, and the second slot holds "UIN" or "FIN" only when the check letter matches,
     * otherwise "".
     */
    public String[] checkUINFIN(String UINFIN){
        String[] array = {"", ""};

        // The first test that matches decides the result. Each length test comes before the
        // substring it guards, so short input gives X instead of an exception. Characters after
        // the ninth are never examined. A null argument throws NullPointerException at this first
        // equals call.
        if(UINFIN.equals(""))// not entered
        {array[0] = "X";}
        else if(UINFIN.substring(0, 1).equalsIgnoreCase("X"))// X prefix is accepted without checksum
        {array[0] = "Y";}
        else if(!isCharsInBag(UINFIN.substring(0, 1), "SFTGsftg"))// 1st character check
        {array[0] = "X";
        }
        else if(UINFIN.length() < 8 || !isNumeric(UINFIN.substring(1, 8)))// 7 digits check
        {array[0] = "X";}
        else if(UINFIN.length() < 9 || !isAlphabetic(UINFIN.substring(8, 9)))// last alphabet
        {array[0] = "X";}
        else{
            String prefix = UINFIN.substring(0, 1);
            if(prefix.equalsIgnoreCase("S") || prefix.equalsIgnoreCase("T"))
            {
                // Example: for S1234567D the weighted sum is 106, and 11 - (106 % 11) = 4, which
                // maps to D, so the result is Y and UIN.
                String checkCode = checkUIN(UINFIN);
                if(UINFIN.substring(8, 9).equalsIgnoreCase(UINTable(checkCode)))
                {array[0] = "Y";array[1] = "UIN";}
                else
                {
                    //	check not matched with UIN and FIN
                    array[0] = "N";
                }
            }
            else if(prefix.equalsIgnoreCase("F") || prefix.equalsIgnoreCase("G"))
            {
                // Example: for F1234567N the sum is 106 and the code is 4, which FINTable maps to
                // N. With a G prefix the sum becomes 110 and the code becomes 11, which maps to X.
                String checkCode = checkFIN(UINFIN);
                if(UINFIN.substring(8, 9).equalsIgnoreCase(FINTable(checkCode)))
                {array[0] = "Y";array[1] = "FIN";}
                else
                {
                    array[0] = "N";
                }
            }
        }

        return array;
        //ret: value:Y -> UIN/FIN
        //      N -> check not matched with UIN and FIN
        //      X -> wrong UIN/FIN format
        //val=UIN    -> UIN
        //    FIN    -> FIN

    }

    /**
     * Multiplies digits 1 to 7 by the weights 2, 7, 6, 5, 4, 3, 2 and adds 4 when the prefix is T.
     * It relies on checkUINFIN having already confirmed that those seven characters are digits,
     * because parseInt would otherwise throw.
     */
    private String checkUIN(String UINValue)
    {
        int nTemp = 0;
        int sum = 0;
        int tc = 0;
        String result = "";

        String d0 = UINValue.substring(0,1);
        String d1 = UINValue.substring(1,2);
        String d2 = UINValue.substring(2,3);
        String d3 = UINValue.substring(3,4);
        String d4 = UINValue.substring(4,5);
        String d5 = UINValue.substring(5,6);
        String d6 = UINValue.substring(6,7);
        String d7 = UINValue.substring(7,8);
        String d8 = UINValue.substring(8,9);
        //Roll 2
        nTemp= Integer.parseInt(d1);
        sum += 2 * nTemp;
        //Roll 3
        nTemp= Integer.parseInt(d2);
        sum += 7 * nTemp;
        //Roll 4
        nTemp= Integer.parseInt(d3);
        sum += 6 * nTemp;
        //Roll 5
        nTemp= Integer.parseInt(d4);
        sum += 5 * nTemp;
        //Roll 6
        nTemp= Integer.parseInt(d5);
        sum += 4 * nTemp;
        //Roll 7
        nTemp= Integer.parseInt(d6);
        sum += 3 * nTemp;
        //Roll 8
        nTemp= Integer.parseInt(d7);
        sum += 2 * nTemp;
        if(d0.equalsIgnoreCase("T"))
            tc = 4;
        // The remainder is 0 to 10, so the code is always 1 to 11. For example, a sum of 110 gives
        // 11 - 0 = 11.
        nTemp = 11 - ((sum + tc) % 11);
        result = Integer.toString(nTemp);

        return result;
    }
    /**
     * Uses the same weights as checkUIN, but the extra 4 is added for a G prefix instead of T, and
     * the result is looked up in FINTable.
     */
    private String checkFIN(String FINValue)
    {
        int nTemp = 0;
        int sum = 0;
        int tc = 0;
        String result = "";

        String d0 = FINValue.substring(0,1);
        String d1 = FINValue.substring(1,2);
        String d2 = FINValue.substring(2,3);
        String d3 = FINValue.substring(3,4);
        String d4 = FINValue.substring(4,5);
        String d5 = FINValue.substring(5,6);
        String d6 = FINValue.substring(6,7);
        String d7 = FINValue.substring(7,8);
        String d8 = FINValue.substring(8,9);
        //Roll 2
        nTemp= Integer.parseInt(d1);
        sum += 2 * nTemp;
        //Roll 3
        nTemp= Integer.parseInt(d2);
        sum += 7 * nTemp;
        //Roll 4
        nTemp= Integer.parseInt(d3);
        sum += 6 * nTemp;
        //Roll 5
        nTemp= Integer.parseInt(d4);
        sum += 5 * nTemp;
        //Roll 6
        nTemp= Integer.parseInt(d5);
        sum += 4 * nTemp;
        //Roll 7
        nTemp= Integer.parseInt(d6);
        sum += 3 * nTemp;
        //Roll 8
        nTemp= Integer.parseInt(d7);
        sum += 2 * nTemp;
        if(d0.equalsIgnoreCase("G"))
            tc = 4;
        nTemp = 11 - ((sum + tc) % 11);
        result = Integer.toString(nTemp);

        return result;
    }
    /**
     * Maps check codes "1" to "11" onto letters. Any other code gives "", which can never equal
     * the single check character it is compared with.
     */
    private String UINTable(String code)
    {
        String letter = "";
        if (code.equals("1"))
            letter = "A";
        else if (code.equals("2"))
            letter = "B";
        else if (code.equals("3"))
            letter = "C";
        else if (code.equals("4"))
            letter = "D";
        else if (code.equals("5"))
            letter = "E";
        else if (code.equals("6"))
            letter = "F";
        else if (code.equals("7"))
            letter = "G";
        else if (code.equals("8"))
            letter = "H";
        else if (code.equals("9"))
            letter = "I";
        else if (code.equals("10"))
            letter = "Z";
        else if (code.equals("11"))
            letter = "J";

        return letter;

    }
    /**
     * Uses the same code range as UINTable but a different letter set, so one checksum value
     * implies different letters for UIN and FIN prefixes.
     */
    private String FINTable(String code)
    {
        String letter = "";
        if (code.equals("1"))
            letter = "K";
        else if (code.equals("2"))
            letter = "L";
        else if (code.equals("3"))
            letter = "M";
        else if (code.equals("4"))
            letter = "N";
        else if (code.equals("5"))
            letter = "P";
        else if (code.equals("6"))
            letter = "Q";
        else if (code.equals("7"))
            letter = "R";
        else if (code.equals("8"))
            letter = "T";
        else if (code.equals("9"))
            letter = "U";
        else if (code.equals("10"))
            letter = "W";
        else if (code.equals("11"))
            letter = "X";

        return letter;

    }
    /**
     * Returns true when every character of s occurs in bag, so an empty s returns true. Callers
     * here always pass one character or seven.
     */
    private boolean isCharsInBag (String s, String bag)
    {
        boolean flag = true;
        int i;
        int n = s.length();

        for (i = 0; i < n; i++)
        {
            if (bag.indexOf(s.charAt(i)) == -1)
            {
                // Pushing i past n ends the loop at the first character not found in bag.
                i = n + 1;
                flag = false;
            }
        }
        return flag;
    }
    private boolean isAlphabetic(String s)
    {
        boolean flag = false;
        // Only ASCII letters count, so accented or other Unicode letters in the last position give
        // X.
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        if (isCharsInBag(s, letters))
        {
            flag = true;
        }

        return flag;
    }
    private boolean isNumeric(String s)
    {
        boolean flag = false;
        String numbers = "0123456789";

        if (isCharsInBag(s, numbers))
        {
            flag = true;
        }

        return flag;
    }
}
