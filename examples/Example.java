/*
 * Dispatches on argument count: three arguments go to LegacyFileCipher.runCli, while one argument
 * is encrypted with StringCipher, printed as Base64, then decrypted and printed back. Any other
 * count does nothing.
 */
import com.belvidex.services.crypt.LegacyFileCipher;
import com.belvidex.services.crypt.StringCipher;

import java.util.Base64;

/**
 * Usage: Example encrypt|decrypt IN OUT, or Example TEXT.
 */
public class Example {

    public static void main(String[] args) {
        if (args.length == 3) {
            LegacyFileCipher.runCli(args);
        } else if (args.length == 1) {
            byte[] encrypted = StringCipher.getInstance().encrypt(args[0]);
            System.out.println(Base64.getEncoder().encodeToString(encrypted));
            System.out.println(StringCipher.getInstance().decrypt(encrypted));
        }
    }
}
