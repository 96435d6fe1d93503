package weps.ws.Csip.utils;

import java.io.File;

/**
 * Where the user's data lives.
 */
public class About {

    /**
     * The user's data root folder, under the user's home.
     */
    public static File getUserWepsRoot() {
        // Only builds the path; the folder is not created here.
        return new File(System.getProperty("user.home"), "weps");
    }
}
