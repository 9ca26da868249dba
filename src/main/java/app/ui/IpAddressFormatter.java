/*
 * stringToValue checks the typed text and returns the trimmed text itself as the value, while
 * valueToString shows any value through its toString.
 */
package app.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter of a dotted IPv4 address ("192.168.4.1"): the value is the address string,
 * text that is not four octets 0..255 is rejected.
 */
public class IpAddressFormatter extends DefaultFormatter {

    public IpAddressFormatter() {
        // Typing inserts characters instead of replacing them.
        setOverwriteMode(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        final String address = text == null ? "" : text.trim();
        // The limit of -1 keeps trailing empty parts, so "1.2.3." gives four parts with an empty
        // last one and is rejected.
        final String[] octets = address.split("\\.", -1);
        if (octets.length != 4) {
            throw new ParseException(address, 0);
        }
        int offset = 0;
        for (String octet : octets) {
            // The length check runs before parseInt, so a long run of digits never reaches the 255
            // test and cannot overflow.
            if (octet.isEmpty() || octet.length() > 3 || !octet.chars().allMatch(Character::isDigit)
                || Integer.parseInt(octet) > 255) {
                throw new ParseException(address, offset);
            }
            offset += octet.length() + 1;
        }
        return address;
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        return value == null ? "" : value.toString();
    }
}
