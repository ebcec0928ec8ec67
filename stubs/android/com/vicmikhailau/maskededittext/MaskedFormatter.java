// Stand-in for the masked-edittext library's formatter: fits the digits of a text into a mask where '#' is one digit.
package com.vicmikhailau.maskededittext;

public class MaskedFormatter {

    private final String mask;

    public MaskedFormatter(String mask) {
        this.mask = mask;
    }

    /**
     * Puts the text's digits on the mask's '#' places in order and drops digits beyond them. Mask
     * characters are written only up to the last digit placed, so "5321" with "(###) ###-##-##"
     * gives "(532) 1", and deleting that 1 leaves "(532".
     */
    public FormattedString formatString(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder masked = new StringBuilder();
        StringBuilder unMasked = new StringBuilder();
        for (int i = 0; i < mask.length() && unMasked.length() < digits.length(); i++) {
            if (mask.charAt(i) == '#') {
                char digit = digits.charAt(unMasked.length());
                masked.append(digit);
                unMasked.append(digit);
            } else {
                masked.append(mask.charAt(i));
            }
        }
        return new FormattedString(masked.toString(), unMasked.toString());
    }

    public static class FormattedString {

        private final String masked;
        private final String unMasked;

        FormattedString(String masked, String unMasked) {
            this.masked = masked;
            this.unMasked = unMasked;
        }

        /**
         * The digits alone, e.g. "5321234567" for "(532) 123-45-67".
         */
        public String getUnMaskedString() {
            return unMasked;
        }

        @Override
        public String toString() {
            return masked;
        }
    }
}
