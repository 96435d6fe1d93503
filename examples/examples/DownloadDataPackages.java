/*
 * Example: downloads every data package of the CSIP data service listed at the URL given (the
 * stand-in's by default) into the folder given, and prints the version check before and after.
 */
package examples;

import weps.ws.JettyWebstart.CsipInstance.Downloader.CsipDownloadInterface;

public class DownloadDataPackages {

    public static void main(String[] args) {
        // With no arguments the listing is read from a local port and the packages land in
        // target/packages, relative to the working folder.
        String listing = args.length > 0 ? args[0] : "http://127.0.0.1:8990/csip/list";
        String folder = args.length > 1 ? args[1] : "target/packages";
        CsipDownloadInterface downloader = new CsipDownloadInterface(listing, folder);
        // The check runs both before and after doDownload, so the two printed lines show whether
        // the download changed the local state.
        System.out.println("Up to date before: " + downloader.checkLocalDownloadVersion());
        System.out.println("Downloaded: " + downloader.doDownload());
        System.out.println("Up to date after: " + downloader.checkLocalDownloadVersion());
        System.out.println("Version: " + downloader.getVersionStr());
    }
}
