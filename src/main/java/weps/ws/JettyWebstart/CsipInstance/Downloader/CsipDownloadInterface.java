package weps.ws.JettyWebstart.CsipInstance.Downloader;

import csip.Client;
import csip.utils.JSONUtils;
import csip.utils.ZipFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import weps.ws.Csip.utils.About;
import weps.ws.Csip.utils.WepsCsipUtil;
import weps.ws.Csip.utils.util;

/**
 * Downloader, given server endpoint and local directory destination.
 * Checks data version at server endpoint vs data version on local file
 * system, obtains a list of all the data packages and copies them to the
 * local file system.
 */
public class CsipDownloadInterface {

    protected String serverUrl;          // CSIP model end point
    protected String destDirName;        // local directory to store downloaded data
    protected String destDbDirName;        // local directory to store downloaded data
    protected File destDir;
    protected File destDirBase;
    protected File destDbDir;
    protected final Client client;       //handles CSIP communication
    protected static Logger clientLog;

    protected final int checkConnectTime = 200;  //check connect time
    protected final String csipVerFileName;  //in file
    protected File verFile;              // points to version file
    protected String versionStr;         //from server endpoint
    protected String workingDirName;     // working directory for this download/purpose

    /**
     * Set only through setNRCSMode. No method turns it back off.
     */
    protected boolean isNRCSmode;        //false if dataHandler is to be in DB
    //true if NRCS data is in DB root level
    protected String CsipUrlProtocol;

    public static final String wepsWsDataDirName = "Data";
    public static final String wepsWsDataBaseDirName = "DataBases";

    /**
     * Constructor. Left public
     *
     * @param endPoint for the CSIP service to query
     * @param destDirName is the local top level directory (for dataHandler)
     */
    public CsipDownloadInterface(String endPoint, String destDirName) {
        this.destDirName = destDirName;
        destDir = new File(destDirName);
        destDirBase = destDir;
        destDbDirName = About.getUserWepsRoot().getAbsolutePath() + "/" + wepsWsDataBaseDirName;
        destDbDir = new File(destDbDirName);

        clientLog = Logger.getLogger("CsipDownLoader");
        this.client = new Client(clientLog);
        csipVerFileName = "csip-weps-data-version.txt";
        verFile = null;
        versionStr = null;
        workingDirName = null;

        //check if endpoint was given as http or https
        CsipUrlProtocol = WepsCsipUtil.getUrlProtocol(endPoint);

        //strip off package listing endpoint portion of URL/end point
        //execute the doGet command on the package listing end point
        String newEndpoint = "";

        try {
            // The listing endpoint replies with an array, and only the first element's "url" is
            // used as the model endpoint. On any failure the error is logged and construction
            // continues with an empty string in place of that endpoint.
            newEndpoint = new JSONArray(client.doGET(endPoint)).getJSONObject(0).getString("url");
        } catch (Exception ex) {
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
            System.err.println(" CsipDownloadInterface ERROR: failed to retrieve model endpoint from specified URL:" + endPoint);
        }

        //strip extra slash from dat directory name, not the one after the protocol
        newEndpoint = newEndpoint.replaceAll("([^:])//d", "$1/d");

        //get the url from the doGET
        serverUrl = newEndpoint;

        //Assure that given protocol and server response protocol are equal.
        if (CsipUrlProtocol != null) {
            // Forces the protocol the caller gave, so an https caller stays on https even when the
            // server answers with an http URL.
            serverUrl = CsipUrlProtocol + WepsCsipUtil.stripUrlProtocol(serverUrl);
        }
        isNRCSmode = false;
    }

    /**
     * ON: NRCS crop, operations and man databases are in data root directory
     * BUMS: NRCS crop man and operations dbs are in data/dataHandler/db/NRCS
     */
    public void setNRCSMode() {
        // Must be called before doDownload to send the db package to the NRCS layout.
        isNRCSmode = true;
    }

    public String getVersionStr() {
        return versionStr;
    }

    /**
     *
     * @param pBar is JProgressbar to show hourglass state
     * @return success/failure of download
     */
    public boolean doDownload(JProgressBar pBar) {
        return doDownload(pBar, null);
    }

    public boolean doDownload() {
        return doDownload(null, null);
    }

    /**
     *
     * @param pBar is JProgressbar to show hourglass
     * @param jta is info display object
     * @return success/failure of download
     */
    public boolean doDownload(JProgressBar pBar, JTextArea jta) {
        boolean ret = true;
        String[] names = new String[1];    // arrays of string. stores names and packages
        try {
            //get the version number of the NRCS data server, put it in verFile in progress
            putTempLocalDownloadVersionFile();

            //get all the package files required for this build
            JSONObject serviceParms = loadParmsForPackagesCmd();

            //get the server response 
            JSONObject serviceResult = client.doPOST(serverUrl, serviceParms, new File[0]);

            //get the package file name and paths of the package
            String[][] packageInfo = parsePackagenames(serviceResult);
            if (pBar != null) {
                pBar.setMinimum(0);
                pBar.setMaximum(packageInfo.length);
                pBar.setValue(0);
                pBar.setIndeterminate(false);
            }
            if (jta != null) {
                jta.append("Downloading " + packageInfo.length + " data packages\n");
                jta.append("Destination: " + destDirName + "\n");
            }
            // get the package for this class and iterate through the files downloading for each package
            for (int i = 0; i < packageInfo.length; ++i) {
                if (pBar != null) {
                    pBar.setValue(i + 1);
                }
                String packageName = packageInfo[i][0];
                // The "db" package goes under the user WEPS root's DataBases directory, not under
                // destDirBase. It lands in the NRCS subdirectory in NRCS mode and in db otherwise.
                if (packageName.contentEquals("db")) {
                    if (isNRCSmode) {
                        setDestDir(destDbDir, "NRCS");
                    } else {
                        setDestDir(destDbDir, "db");
                    }
                } else {
                    // set a desintation on where this data is going to go
                    checkInside(destDirBase, new File(destDirBase + "/" + packageName));
                    setDestDir(packageName);
                }
                // make a new file using the package in and the file name, which the server may
                // give as a path of its own
                File packageFile = new File(destDir, new File(packageInfo[i][1]).getName());
                // A name such as ".." survives getName, so the joined path is checked again
                // against the current destDir.
                checkInside(destDir, packageFile);

                // display 
                System.out.println("Downloading for package:" + packageName);
                if (jta != null) {
                    jta.append("Downloading for package:" + packageName + "\n");
                }
                // getting a name of this package and downloading the package
                names[0] = packageFile.getName();
                downloadPackage(names, packageName);

                //unzip or rename single file
                // unzip and strip names while doing it
                if (packageFile.getName().endsWith(".zip")) {
                    System.out.println("unpacking:" + packageFile.getPath());
                    if (jta != null) {
                        jta.append("Unpacking zip file:" + packageFile.getPath() + "\n");
                    }
                    ZipFiles.unzip(packageFile);
                    // Runs after unzip and walks the whole package directory, so escaped names
                    // already present there are decoded as well as the newly unpacked ones.
                    stripAfterUnzip(packageFile.getParentFile());
                } else {    // if file is not a zip 
                    // remove the illegal file name characters
                    stripFileName(packageFile);
                }

                // if the package is a database directory and is in NRCSmode
                // rename NRCS/crops to crops and delete the old ones
                // do the same thing for man and operations
                if (packageName.contentEquals("db") && isNRCSmode) {
                    // Each of crops, man and operations is first moved aside to a "Tmp" name, and
                    // then its NRCS subtree is moved into the original name. Everything else in
                    // the old directory is deleted with the Tmp copy. The archive must contain
                    // crops/NRCS, man/NRCS and operations/NRCS. If one is absent, Files.move
                    // throws, and doDownload returns false before the version file is finalised.
                    String dirName = "crops";
                    File f = new File(destDir, dirName);
                    File fTmp = new File(destDir, dirName + "Tmp");
                    Files.move(f.toPath(), fTmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Files.move(new File(fTmp, "NRCS").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    //delete directory fTmp and its contents
                    util.deleteAll(fTmp.toPath());

                    dirName = "man";
                    f = new File(destDir, dirName);
                    fTmp = new File(destDir, dirName + "Tmp");
                    Files.move(f.toPath(), fTmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Files.move(new File(fTmp, "NRCS").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    //delete directory fTmp and its contents
                    util.deleteAll(fTmp.toPath());

                    dirName = "operations";
                    f = new File(destDir, dirName);
                    fTmp = new File(destDir, dirName + "Tmp");
                    Files.move(f.toPath(), fTmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Files.move(new File(fTmp, "NRCS").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    //delete directory fTmp and its contents
                    util.deleteAll(fTmp.toPath());

                    //create man/local directory
                    File local = new File(destDir + "/man/local");
                    // Created after man has been replaced, because the replacement would not
                    // contain it.
                    local.mkdirs();
                }
                // setting file permissions for linux. If this is not linux, 
                // then don't do this step
                if (packageName.contentEquals("bin")
                        && System.getProperty("os.name").toLowerCase().contains("linux")) {
                    // Only for the "bin" package on Linux. The whole bin directory is walked, so
                    // every file there becomes executable, not just scripts.
                    setlinuxFilePerms(destDir); //check to make sure the scripts are exectuable
                }

            }
            //rename final downloaded version file
            putFinalLocalDownloadVersionFile();

            if (pBar != null) {
                pBar.setValue(pBar.getMaximum());
            }
        } catch (Exception ex) {
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
            ret = false;
        }
        return ret;
    }

    /**
     * generate the input csip record for the end point getPackageFile
     *
     * @param fileName
     * @param packageName
     * @return
     * @throws JSONException
     */
    protected JSONObject loadParmsForGetFileCmd(String fileName, String packageName) throws JSONException {
        JSONArray jsonParmsArr = new JSONArray().put(new JSONObject().put("name", "dataRequest").put("value", "getPackageFile"));
        jsonParmsArr.put(new JSONObject().put("name", "packageName").put("value", packageName));    //  set the package type
        jsonParmsArr.put(new JSONObject().put("name", "fileName").put("value", fileName));
        JSONObject modelParms = new JSONObject().put("metainfo", new JSONObject()).put("parameter", jsonParmsArr);
        return modelParms;
    }

    /**
     * load parms for list cmd
     */
    protected JSONObject loadParmsForListCmd() throws JSONException {
        JSONArray jsonParmsArr = new JSONArray().put(new JSONObject().put("name", "dataRequest").put("value", "listPackageFiles"));
        JSONObject modelParms = new JSONObject().put("metainfo", new JSONObject()).put("parameter", jsonParmsArr);
        return modelParms;
    }

    protected JSONObject loadParmsForPackagesCmd() throws JSONException {
        JSONArray jsonParmsArr = new JSONArray().put(new JSONObject().put("name", "dataRequest").put("value", "listAllPackages"));
        JSONObject modelParms = new JSONObject().put("metainfo", new JSONObject()).put("parameter", jsonParmsArr);
        return modelParms;
    }

    /**
     *
     * @param serviceResult
     * @return
     */
    protected String[][] parsePackagenames(JSONObject serviceResult) throws JSONException {
        /*
        sample reply:
        {"debug": "NONE",
        "echo": "DataServer1 (dbdir: #jar-in/csip-weps-data-base/weps/data)",
        "result": [    { "name": "Package",
        "value": {
        "FileName": "/Applications/OpenWebStart2/Apps/csip-weps-data-base/weps/data/britpreins.zip",
        "Name": "prein"}
        },
        {   "name": "Package",
        "value": {
        "FileName": "/Applications/OpenWebStart2/Apps/csip-weps-data-base/weps/data/adow.zip",
        "Name": "bin"
        }
        },
        {   "name": "Package",
        "value": 	    {
        "FileName": "/Applications/OpenWebStart2/Apps/csip-weps-data-base/weps/data/mmonthlyf.zip",
        "Name": "gcmf"}
         */
        ArrayList result = new ArrayList<>();
        // A missing "result" array throws JSONException, which the caller treats as a failed
        // download.
        JSONArray resArray = serviceResult.getJSONArray("result");

        for (int idx = 0; idx < resArray.length(); ++idx) {
            String tStr = resArray.getJSONObject(idx).getString("name");
            // Only entries named exactly "Package" are kept, in server order. Each row is {Name,
            // FileName}. With no packages, an empty array is returned and the loop in doDownload
            // does nothing.
            if (tStr.matches("Package")) {    //Select All Package results.
                JSONObject tObj = resArray.getJSONObject(idx).getJSONObject("value");
                String[] tStrArr = new String[2];
                tStrArr[0] = tObj.getString("Name");
                tStrArr[1] = tObj.getString("FileName");
                result.add(tStrArr);
            }
        }
        String[][] ret = new String[0][0];
        ret = (String[][]) result.toArray(ret);
        return ret;
    }

    public void downloadPackage(String[] fileNames, String packageName) throws Exception {
        try {
            // i counts the files still to fetch. A newline is printed when the count before
            // decrementing is a multiple of 200, and a dot when the count after decrementing is a
            // multiple of 10.
            int i = fileNames.length;   //# of file names
            System.out.printf(" %d files to download ", i);
            for (String fileName : fileNames) {
                downloadFile(fileName, packageName);
                if (i % 200 == 0) {
                    System.out.printf("\n %d files remaining ", i);
                }
                i--;
                if (i % 10 == 0) {    //display a dot every 10 files downloaded
                    System.out.print(".");
                }

                // Thread.interrupted clears the flag. The abort takes effect only after the
                // current file has finished downloading.
                if (Thread.interrupted()) {
                    System.err.println("Interrupt found in doDownload");
                    throw new Exception("downloadPackage: Interrupt found in doDownload");
                }
            }
            System.out.println("");
        } catch (Exception ex) {
            clientLog.log(Level.SEVERE, "Server call failed", ex);
            Logger.getLogger("CsipDownLoader").log(Level.SEVERE, "Server call failed", ex);
            // Rethrown so that doDownload stops at the first failed package.
            throw ex;
        }

    }

    /**
     * Invoke the getPackageFile end point
     *
     * @param fileName
     * @param packageName
     * @throws Exception
     */
    protected void downloadFile(String fileName, String packageName) throws Exception {

        //create the parms required, do the request and get the results
        JSONObject serviceParms = loadParmsForGetFileCmd(fileName, packageName);
        // The file is written into the current destDir, so setDestDir must run before this for
        // every package.
        JSONObject serviceResult = client.doPOST(serverUrl, serviceParms, new File[0]);
        getCsipDownloadResults(serviceResult, destDir, client, fileName);
    }

    /**
     * Get the output files from the results. Assumes results are given as urls
     * and that the url "filenames" match those in the result names.
     *
     * @param resp is CSIP return object with URL exposed
     * @param resultFolder where result files should be placed
     * @param client (to request results)
     * @param fileName name of the file to write in resultFolder
     * @throws Exception
     */
    protected void getCsipDownloadResults(JSONObject resp, File resultFolder, Client client, String fileName) throws Exception {
        /*  
        The output results look like this:
        //        "result": [    {  "name": "filename",
        //              "value": "/tmp/mywork/Unit_503_SGRID_S.ohd" },
        //The return object has a pointer to the actual file names 
        //NOTE: If not listed in the result array or is not available as a URL no further action is taken.
         */
        JSONArray arr = resp.getJSONArray("result");
        Map<String, JSONObject> rmap = JSONUtils.preprocess(arr);
        for (String key : rmap.keySet()) {
            JSONObject val = rmap.get(key);
            String url = val.getString("value");
            if (url == null) {
                throw new Exception("Expecting file in result: " + key);
            }
            // if http file exists and maches the downloaded file or directory name
            if (url.startsWith(("http")) && url.contains("/q/") && url.endsWith(key)) {
                if (!resultFolder.exists()) {
                    resultFolder.mkdirs();
                }
                //check this since Urls may come back using https or http
                if (CsipUrlProtocol != null) {
                    // Same protocol forcing as for serverUrl, since result URLs may come back as
                    // http or https.
                    url = CsipUrlProtocol + WepsCsipUtil.stripUrlProtocol(url);
                }
                //Place in the desired download location
                File outFile = new File(resultFolder, fileName);
                client.doGET(url, outFile);
                if (!outFile.exists()) {
                    throw new Exception("Missing output file: " + key);
                }
            }
        }
    }

    /**
     * Renames unzipped files with substituted characters and removes the
     * emptied directories.
     */
    protected class ZipFileVisitor extends SimpleFileVisitor<Path> {

        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) throws IOException {
            // stripFileName works on the full path, so a file under an escaped directory is moved
            // into the decoded directory. For example, "a%20b/c.txt" becomes "a b/c.txt".
            stripFileName(filePath.toFile());
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dirPath, IOException exc) throws IOException {
            if (exc != null) {
                throw exc;
            }
            String name = dirPath.getFileName().toString();
            // By this point visitFile has moved every file out of the escaped directory.
            // Files.delete throws if anything is left, and that aborts the walk.
            if (nameNeedsSubstitute(name)) {
                Files.delete(dirPath);  // directory can be removed (as long as empty)
            }
            return FileVisitResult.CONTINUE;
        }

    }

    /**
     * Strips directory and file names of sub-dir if they contain illegal
     * characters to provide expected build. Operates only on those files or
     * folders with illegal characters leaving the rest.
     *
     * @param file is root of directory tree
     */
    protected void stripAfterUnzip(File file) throws Exception {
        try {
            Files.walkFileTree(file.toPath(), new ZipFileVisitor());
        } catch (IOException ex) {
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Rename file if illegal chars detected
     *
     * @param file (existing)
     */
    protected void stripFileName(File file) throws IOException {
        // The whole path is decoded, parent directories included. The target's parent is created,
        // and an existing file at the decoded name is replaced.
        String name = file.getPath();
        if (nameNeedsSubstitute(name)) {
            name = unSubstituteNameStr(name);
            File parent = (new File(name)).getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            try {
                Files.move(file.toPath(), (new File(name)).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                System.err.printf("Renaming FAILED: %s to %s \n", file.getPath(), name);
                Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
        }
    }

    /**
     *
     * @param name as string may contain illegal chars
     * @return true if modification is recommended
     */
    protected boolean nameNeedsSubstitute(String name) {
        // Only the percent-encodings of space, "(" and ")" are recognised. Other escapes are left
        // as they are.
        return name.contains("%20") | name.contains("%28") | name.contains("%29");
    }

    protected String unSubstituteNameStr(String name) {
        if (name.contains("%20")) {
            name = name.replace("%20", " ");
        }
        if (name.contains("%28")) {
            name = name.replace("%28", "(");
        }
        if (name.contains("%29")) {
            name = name.replace("%29", ")");
        }
        return name;
    }

    /**
     * Verifies that file lies within the base directory.
     *
     * @param base directory that must contain file
     * @param file file to check
     * @throws IOException if file resolves outside of base
     */
    private static void checkInside(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symlinks before the comparison.
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data2" from passing as inside "/data".
        // The base itself is allowed.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Path outside of " + basePath + ": " + file.getPath());
        }
    }

    /**
     * Reset destination directory
     *
     * @param parentDir
     * @param subDir
     */
    protected void setDestDir(File parentDir, String subDir) {
        // This changes the shared destDir field that downloadFile and the NRCS renaming read. The
        // directory is created if missing.
        destDir = new File(parentDir + "/" + subDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * Reset destination directory using root dest + given subDir
     *
     * @param subDir
     */
    protected void setDestDir(String subDir) {
        setDestDir(destDirBase, subDir);
    }

    /**
     * Gets version num and sets versionStr string and compares with version
     * file, if any. If server version does not match dataHandler version,
     * false is returned. If server version matches dataHandler version,
     * true is returned.
     *
     * @return data version matches server version (true) or not (false)
     */
    public boolean checkLocalDownloadVersion() {
        boolean ret = false;

        JSONObject modelParms = new JSONObject();
        // create the JSON object, call the server and get the result 
        try {
            modelParms.put("metainfo", new JSONObject());
            modelParms.put("parameter", new JSONArray().put(new JSONObject().put("name", "dataRequest").put("value", "getVersion")));
            JSONObject serviceResult = client.doPOST(serverUrl, modelParms,
                    new File[0]);

            JSONArray resArray = serviceResult.getJSONArray("result");
            // The result is accepted only if the first entry is named exactly "version".
            if (resArray.getJSONObject(0).getString("name").matches("version")) {
                versionStr = resArray.getJSONObject(0).getString("value");
                workingDirName = "dataHandler";
                // The final version file is
                // destDirName/dataHandler/dataHandler.csip-weps-data-version.txt.
                verFile = new File(destDirName + "/" + workingDirName, workingDirName + "." + csipVerFileName);
                //check if the version file exists and is correct
                if (verFile.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(verFile));
                    String existingVer = reader.readLine();
                    reader.close();
                    // A substring test, not equality. A local "1.2.3" counts as current for server
                    // version "1.2". Only the first line of the file is read.
                    if (existingVer.contains(versionStr)) {
                        ret = true;
                        System.out.printf("Directory %s is update with the server (%s)\n", workingDirName, serverUrl);
                        System.out.printf(" version string: (%s)\n", versionStr);
                    }
                }
            } else {
                verFile = null;
                System.out.println("No version parameter found in doPost result for endpoint:" + serverUrl);
                System.err.println("No version parameter found in doPost result for endpoint:" + serverUrl);
            }

        } catch (Exception ex) {
            // Any error, including an unreachable server, yields false, which means "download
            // needed".
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
        }

        return ret;
    }

    /**
     * puts together object to call CSIP service to get version from server.
     * Writes the in-progress version file, setting verFile and versionStr.
     */
    protected void putTempLocalDownloadVersionFile() throws Exception {
        boolean ret = false;

        JSONObject modelParms = new JSONObject();
        // create the JSON object, call the server and get the result 
        try {
            modelParms.put("metainfo", new JSONObject());
            modelParms.put("parameter", new JSONArray().put(new JSONObject().put("name", "dataRequest").put("value", "getVersion")));
            JSONObject serviceResult = client.doPOST(serverUrl, modelParms,
                    new File[0]);
            JSONArray resArray = serviceResult.getJSONArray("result");
            // Takes the first result's value without checking its name, unlike
            // checkLocalDownloadVersion.
            versionStr = resArray.getJSONObject(0).getString("value");
            workingDirName = "dataHandler";
            verFile = new File(destDirName + "/" + workingDirName, workingDirName + "." + csipVerFileName + ".inProgress");
            verFile.getParentFile().mkdirs();
            verFile.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(verFile));
            writer.write(versionStr + "\n");
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
            // Rethrown so that doDownload fails before any package is fetched.
            throw ex;
        }
    }

    /**
     * renames the in-progress version file after download is complete.
     */
    protected void putFinalLocalDownloadVersionFile() {
        try {
            workingDirName = "dataHandler";
            verFile = new File(destDirName + "/" + workingDirName, workingDirName + "." + csipVerFileName);
            // REPLACE_EXISTING overwrites an older final version file. A failure here is only
            // logged, and doDownload still returns true.
            Files.move((new File(destDirName + "/" + workingDirName, workingDirName + "." + csipVerFileName + ".inProgress")).toPath(), (new File(destDirName + "/" + workingDirName, workingDirName + "." + csipVerFileName)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ex) {
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds execute permission for owner, group and others (chmod +x) to all
     * files in the destDir tree.
     *
     * @param destDir top level directory to walk tree
     */
    protected void setlinuxFilePerms(File destDir) {
        try {
            Files.walkFileTree(destDir.toPath(),
                    new SimpleFileVisitor<Path>() {
                // Only regular files are visited, so directory permissions are left unchanged. The
                // existing bits are kept, and execute is added for owner, group and others.
                @Override
                public FileVisitResult visitFile(Path filePath,
                        BasicFileAttributes attrs) throws IOException {
                    Set<PosixFilePermission> perms
                    = Files.getPosixFilePermissions(filePath);
                    perms.addAll(EnumSet.of(
                                    PosixFilePermission.OWNER_EXECUTE,
                                    PosixFilePermission.GROUP_EXECUTE,
                                    PosixFilePermission.OTHERS_EXECUTE));
                    Files.setPosixFilePermissions(filePath, perms);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException ex) {
            // Permission errors are logged but not passed on, so they do not fail the download.
            Logger.getLogger(CsipDownloadInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
