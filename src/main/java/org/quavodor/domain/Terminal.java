/*
 * Client terminal kinds, with helpers that turn names into constants.
 */
package org.quavodor.domain;

public enum Terminal {

    PC(), MOBILE();

    /**
     * Exact, case-sensitive match against the constant names: "PC" gives true, while "pc" and null
     * give false.
     */
    public static boolean contains(String name) {
        for (Terminal value : Terminal.values()) {
            if (value.toString().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Converts element by element, so {"MOBILE","PC"} gives [MOBILE, PC]. Any unknown name makes
     * valueOf throw IllegalArgumentException; contains can check names first.
     */
    public static Terminal[] toTerminals(String[] strTerminals) {

        Terminal[] terminals = new Terminal[strTerminals.length];
        for (int i = 0; i < strTerminals.length; i++) {
            terminals[i] = Terminal.valueOf(strTerminals[i]);
        }

        return terminals;

    }

    private Terminal() {
    }

}
