/*
 * Converts a hex string into key bytes via HexFormat, which rejects odd lengths and non-hex
 * characters.
 */
package com.belvidex.services.crypt;

import java.util.HexFormat;

class HexKeyParser {

    static byte[] parse(String keyHex) {
        return HexFormat.of().parseHex(keyHex);
    }
}
