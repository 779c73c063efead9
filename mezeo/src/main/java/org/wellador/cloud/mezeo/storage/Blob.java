package org.wellador.cloud.mezeo.storage;

import com.mezeo.credentials.BasicAuthCredentials;
import com.mezeo.exception.InvalidArgumentException;
import com.mezeo.exception.MezeoException;
import com.mezeo.exception.ParsingException;
import com.mezeo.exception.ResourceNotFoundException;
import com.mezeo.exception.ServerException;
import com.mezeo.exception.UnknownServerError;
import com.mezeo.generic.service.FileDownloader;
import com.mezeo.generic.service.Service;
import com.mezeo.resources.Account;
import com.mezeo.resources.Cloud;
import com.mezeo.resources.Container;
import com.mezeo.resources.Resource;
import com.mezeo.resources.ResourceType;
import com.mezeo.resources.factory.XML.ResourceFactoryXML;
import com.mezeo.resources.list.FileList;
import com.mezeo.util.ProgressInfo;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.wellador.cloud.CloudException;
import org.wellador.cloud.InternalException;
import org.wellador.cloud.encryption.Encryption;
import org.wellador.cloud.encryption.EncryptionException;
import org.wellador.cloud.mezeo.MezeoCloudStorage;
import org.wellador.cloud.storage.AbstractBlobStoreSupport;
import org.wellador.cloud.storage.CloudStoreObject;
import org.wellador.cloud.storage.FileTransfer;
import org.wellador.util.Jiterator;
import org.wellador.util.JiteratorPopulator;
import org.wellador.util.PopulatorThread;

/**
 * Implements the blob methods supported by Mezeo.
 *
 */
@SuppressWarnings("deprecation")
public class Blob extends AbstractBlobStoreSupport {
    /**
     * Number of fetch attempts passed to getCloud. With 3, a timeout or unknown server error is
     * retried twice more, and the call that reaches 0 throws a CloudException.
     */
    private static final int RETRIES = 3;
    private static final Logger logger = Logger.getLogger(Blob.class);
    private MezeoCloudStorage provider;

    /**
     * Built once by getService. Methods that read this field directly depend on an earlier
     * getService call in the same path having set it, for example through loadDirectory or
     * loadFile.
     */
    private Service service = null;


    /**
     * Cached after the first successful fetch and never reset, so the context endpoint is read
     * only once per instance.
     */
    private Cloud cloud;

    /**
     * Cached after the first load. getMaxFileSizeInBytes reads its storage figures on every call.
     */
    private Account account;

    public Blob(MezeoCloudStorage provider) {
        this.provider = provider;
    }

    /**
     * Clears out a bucket by removing it.
     *
     * @param bucket the bucket to be cleared out
     * @throws org.wellador.cloud.CloudException
     *          an error occurred while deleting the bucket or its contents
     * @throws org.wellador.cloud.InternalException
     *          a local error occurred
     */
    @Override
    public void clear(String bucket) throws CloudException, InternalException {
        // Clearing removes the bucket itself, not just its contents.
        removeDirectory(bucket);
    }

    /**
     * Deletes the container for the given bucket.
     *
     * @param bucket the bucket to be removed
     * @throws org.wellador.cloud.CloudException
     *          an error occurred while deleting the bucket or its contents
     * @throws org.wellador.cloud.InternalException
     *          a local error occurred
     */
    @Override
    public void removeDirectory(String bucket) throws CloudException, InternalException {
        Container container = loadDirectory(bucket);
        try {
            getService().deleteResource(container);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }


    /**
     * Loads the service account from the cloud on first use and caches it.
     * @return the account
     * @throws org.wellador.cloud.InternalException
     */
    private Account getAccount() throws InternalException {
        try {

            // The account taken from the cloud is fetched from the service once before it is
            // cached. Later calls return the same object without fetching it again.
            if (account == null) {
                account = getCloud(RETRIES).getAccount();
                getService().getResource(account);
            }

            return account;
        } catch (ServerException e) {
            e.printStackTrace();
            throw new InternalException();
        } catch (ParsingException e) {
            e.printStackTrace();
            throw new InternalException();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw new InternalException();
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
            throw new InternalException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new InternalException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException();
        }
    }


    /**
     * Returns a Mezeo service object, creating it on first use.
     * @return the service
     * @throws java.io.UnsupportedEncodingException
     */
    private Service getService() throws UnsupportedEncodingException  {
        if (service == null) {
            String userName = provider.getContext().getAccountNumber();
            // The access keys are held as bytes and decoded as UTF-8. The String constructor
            // declares UnsupportedEncodingException, which is why this method throws it.
            String publicKey = new String(provider.getContext().getAccessPublic(), "utf-8");
            String password = new String(provider.getContext().getAccessPrivate(), "utf-8");
            // The account number is the user name and the private key is the password. The public
            // key is passed as the third argument.
            BasicAuthCredentials auth = new BasicAuthCredentials(userName, password, publicKey);
            // Created only on the first call. Later calls reuse it even if the context credentials
            // change.
            service = new Service(auth, userName);
        }
        return service;
    }


    @Override
    public String createDirectory(String directory, boolean findFreeName) throws InternalException, CloudException {
        try {
            Service service = getService();
            Cloud cloud = getCloud(RETRIES);
            Container root = cloud.getRootContainer();
            // The root container is fetched before the path walk starts from it.
            service.getResource(root);

            // The path is returned as created, with a name chosen by findFreeName in place of the
            // last segment.
            return createDirectory(root, directory, findFreeName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }


    /**
     * Creates the containers for each path segment of the given directory
     * @param container
     * @param directory
     * @param findFreeName
     * @return the path created
     * @throws Exception
     */
    private String createDirectory(Container container, String directory, boolean findFreeName) throws Exception {
        System.out.println("createDirectory(Container container, String bucket)- enter");


        // Each "/" segment is looked up under the container found for the previous one. For
        // "a/b/c", segment a is looked up under root, b under a, and c under b.
        String[] directories = directory.split("/");
        for (int i=0; i<directories.length; i++) {
            String directoryName = directories[i];
            Container bucketContainer = loadDirectory(container, directoryName);

            Container parentContainer = container;
            if (bucketContainer == null) {
                // A missing segment is created by a POST to the parent's contents URI. The new
                // container then becomes the parent for the next segment.
                container = postContainer(parentContainer, directoryName, container.getResourceURI() + "/contents");
            }else {
                // Only the last segment gets a free name, and only when it already exists;
                // existing intermediate segments are reused. For "a/b" with b present, "b-1" is
                // created under a.
                if (findFreeName && i==directories.length-1) {
                    directories[i] = findFreeName(parentContainer, directoryName);
                    container = postContainer(parentContainer, directories[i], container.getResourceURI() + "/contents");
                }else {
                    container = bucketContainer;
                }
            }
        }
        System.out.println("createDirectory(Container container, String bucket)- exit");
        return String.join("/", directories);
    }

    private Container putContainer(Container parentContainer, String directoryName, String resourceURI) throws ServerException, ParsingException, InvalidArgumentException, ResourceNotFoundException, Exception {

        System.out.println("postContainer(Container parentContainer, String bucket, String resourceURI) - enter");
        System.out.println("posting: " + directoryName);
        System.out.println("resourceURI: " + resourceURI);

        Container container  = (Container) service.createNewResource(ResourceType.CONTAINER_INFO);

        container.setName(directoryName);
        container.setResourceURI(resourceURI);

        if (parentContainer != null) {
            container.setParent(parentContainer);
        }

        service.putResource(container);
        System.out.println("postContainer(Container parentContainer, String bucket, String resourceURI) - exit");

        return container;
    }


    /**
     * Performs a POST for creating a new folder.
     * @param parentContainer
     * @param bucket
     * @param resourceURI
     * @throws Exception
     * @throws ServerException
     * @throws ParsingException
     * @throws InvalidArgumentException
     * @throws ResourceNotFoundException
     */
    private Container postContainer(Container parentContainer, String bucket, String resourceURI) throws Exception, ServerException, ParsingException, InvalidArgumentException, ResourceNotFoundException {

        System.out.println("postContainer(Container parentContainer, String bucket, String resourceURI) - enter");
        System.out.println("posting: " + bucket);
        System.out.println("resourceURI: " + resourceURI);

        Container container  = (Container) service.createNewResource(ResourceType.CONTAINER_INFO);

        container.setName(bucket);
        container.setParent(parentContainer);

        if (parentContainer != null) {
            container.setParent(parentContainer);
        }

        // The new container is POSTed to the given URI, which callers pass as the parent's
        // contents URI.
        service.postResource(container, resourceURI);

        System.out.println("postContainer(Container parentContainer, String bucket, String resourceURI) - exit");

        return container;

    }



    /**
     * Normalizes a resource name: lower case, at most 255 characters, with '/' turned
     * into '.' and other invalid characters into '-'.
     *
     * @param name the name to verify
     * @param container true if the object String represents a container
     * @return the normalized name
     */
    @Override
    protected String verifyName(String name, boolean container) throws CloudException {
        if( name == null ) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        int idx;

        name = name.toLowerCase().trim();

        // Names over 255 characters are cut to 255 unless the cut-off tail contains a '.', in
        // which case the name is rejected. A 300-character name with no dot after position 255
        // keeps its first 255 characters.
        if( name.length() > 255 ) {
            String extra = name.substring(255);

            idx = extra.indexOf(".");
            if( idx > -1 ) {
                throw new CloudException("S3 names are limited to 255 characters.");
            }
            name = name.substring(0,255);
        }
        // These loops collapse runs, because replaceAll works on non-overlapping matches. "a---b"
        // first becomes "a--b" and then "a-b".
        while( name.indexOf("--") != -1 ) {
            name = name.replaceAll("--", "-");
        }
        while( name.indexOf("..") != -1 ) {
            name = name.replaceAll("\\.\\.", ".");
        }
        // A dot next to a dash becomes a single dot: "a.-b" and "a-.b" both become "a.b".
        while( name.indexOf(".-") != -1 ) {
            name = name.replaceAll("\\.-", ".");
        }
        while( name.indexOf("-.") != -1 ) {
            name = name.replaceAll("-\\.", ".");
        }
        // Letters and digits are always kept. Any other first character is dropped. After that,
        // '/' becomes '.', and everything except '.' and '-' becomes '-'.
        // Character.isLetterOrDigit also accepts non-ASCII letters.
        for( int i=0; i<name.length(); i++ ) {
            char c = name.charAt(i);

            if( Character.isLetterOrDigit(c) ) {
                str.append(c);
            }
            else if( i > 0 ) {
                if( c == '/' ) {
                    c = '.';
                }
                else if( c != '.' && c != '-' ) {
                    c = '-';
                }
                str.append(c);
            }
        }
        name = str.toString();
        // Turning '/' into '.' can create new ".." runs, so they are collapsed again. "a/.b"
        // becomes "a..b" and then "a.b".
        while( name.indexOf("..") != -1 ) {
            name = name.replaceAll("\\.\\.", ".");
        }
        // If nothing survives the filtering, the name is "000".
        if( name.length() < 1 ) {
            return "000";
        }
        // Trailing '-' and '.' are stripped one at a time. "abc-." becomes "abc", and "-." becomes
        // empty, which then returns "000" below.
        do {
            if( name.charAt(name.length()-1) == '-' || name.charAt(name.length()-1) == '.' ) {
                name = name.substring(0, name.length()-1);
            }
            else {
                break;
            }
        } while( name.length() >= 1);
        if( name.length() < 1 ) {
            return "000";
        }

        // Names shorter than three characters are padded with '0': "a" becomes "a00" and "ab"
        // becomes "ab0".
        if( name.length() == 1 ) {
            name = name + "00";
        }
        else if( name.length() == 2 ) {
            name = name + "0";
        }
        return name;
    }


    /**
     * Responsible for the method that needs to be implemented by BlobStoreSupport
     *
     * @see org.wellador.cloud.storage.AbstractBlobStoreSupport
     */
    @Override
    protected void get(@NotNull String directory, @NotNull String fileName, @NotNull File toFile, @NotNull FileTransfer transfer) throws IOException, CloudException{
        // This path passes no encryption. 100% is reported only after the inner get returns
        // without an exception.
        try {
            get(directory, fileName, toFile, transfer, null);
            if (transfer != null) {
                transfer.setPercentComplete(100.0d);
            }
        } catch (InternalException e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    protected void get(@NotNull String directory, @NotNull String fileName, @NotNull File toFile, FileTransfer transfer, Encryption encryption) throws IOException, CloudException, InternalException {
        try {

            FileOutputStream foutstream;
            File tempFile = null;

            // With encryption, the download goes to a temp file first and is decrypted into toFile
            // afterwards. Without it, the download is written straight into toFile.
            if (encryption != null) {
                tempFile = File.createTempFile(fileName, ".tmp	");
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
                foutstream = new FileOutputStream(tempFile);
            }else {
                if (!toFile.exists()) {
                    toFile.createNewFile();
                }
                foutstream = new FileOutputStream(toFile);
            }

            // This flag drives the cleanup below. toFile is deleted unless the download, and any
            // decryption, completed.
            boolean success = false;
            try {

                com.mezeo.resources.File mezeoFile = loadFile(directory, fileName);

                // A missing remote file is an error, and toFile is deleted in the finally block.
                if (mezeoFile != null) {

                    FileDownloader downloader = new FileDownloader(getService());
                    // Download progress is ignored. The only progress report is the 100% set by
                    // the public get.
                    ProgressInfo progressInfo = new ProgressInfo() {

                        @Override
                        public void setProgress(float progress) {

                        }

                    };
                    downloader.downloadFile(mezeoFile, progressInfo, foutstream);

                    if (encryption != null) {
                        try {
                            if (!toFile.exists()) {
                                toFile.createNewFile();
                            }

                            FileInputStream finstream = new FileInputStream(tempFile);
                            FileOutputStream foutstreamOut = new FileOutputStream(toFile);
                            encryption.decrypt(finstream, foutstreamOut);
                            foutstreamOut.flush();
                            foutstreamOut.close();
                            finstream.close();
                        } catch (EncryptionException e) {
                            e.printStackTrace();
                            throw new InternalException(e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new InternalException(e);
                        }
                    }

                    success = true;
                }else {
                    success = false;
                    throw new CloudException("No such file: " + directory + "/" + fileName);
                }
            } catch (MezeoException e) {
                e.printStackTrace();
                throw new InternalException(e);
            }finally {
                foutstream.close();
                // This also deletes a toFile that existed before the call, whenever the download
                // does not complete.
                if( !success && toFile.exists() ) {
                    toFile.delete();
                }
                // The temp file is always removed, whether or not the download succeeded.
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new InternalException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new InternalException(e);
        }finally{
            System.out.println("download(final String directory, final String fileName, final File toFile, final Encryption encryption) - exit");
        }
    }


    /**
     * Indicates whether or not the name used for bucket storage represents a container in
     * the current context. In other words, if the bucket String is a/b/c, then each of
     * a, a/b and a/b/c must exist.
     *
     * @param bucket the name of the bucket being checked
     * @return true if the bucket exists within this context
     * @throws org.wellador.cloud.InternalException an error occurred while checking the existence of the bucket
     * @throws org.wellador.cloud.CloudException    an error occurred while working with the cloud provider
     */
    @Override
    public boolean exists(String bucket) throws InternalException, CloudException {
        try {

            Cloud cloud = getCloud(RETRIES);
            Container container = cloud.getRootContainer();
            // A null bucket means the root, which is reported as existing.
            if (bucket != null) {
                String[] directories = bucket.split("/");
                for (String directoryName : directories) {
                    // The walk stops at the first missing segment. For "a/b/c" with b missing, c
                    // is never looked up.
                    container = loadDirectory(container, directoryName);
                    if (container == null) {
                        return false;
                    }
                }
                return true;
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }

    }

    /**
     * Indicates whether the object exists and its size given a particular directory name.
     * @param inBucket   the name of the bucket
     * @param objectName object
     * @param bytes
     * @return the size of the file or -1 if it does not exist
     * @throws org.wellador.cloud.InternalException an error occurred while checking the existence of the file
     * @throws org.wellador.cloud.CloudException    an error occurred while working with the cloud provider
     */
    @Override
    public long exists(String inBucket, String objectName, boolean bytes) throws InternalException, CloudException {
        com.mezeo.resources.File file = loadFile(inBucket, objectName);
        if (file != null) {
            // The size comes from the remote file resource. -1 means no file with that exact name
            // was found in the directory.
            return file.getSize();
        }
        return -1L;
    }


    /**
     * Checks whether the given container holds a sub-container with the given name.
     * @param container
     * @param directoryName
     * @return true if the directory exists
     * @throws InternalException
     */
    public boolean exists(Container container, String directoryName) throws InternalException {
        try {

            Container bucketContainer = loadDirectory(container, directoryName);

            if (bucketContainer != null) {
                return true;
            }

            return false;


        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }

    }
    /**
     * Returns the storage still free in the account.
     */
    @Override
    public long getMaxFileSizeInBytes() throws InternalException {
        // Free space is allocated minus used. For example, 10 GB allocated with 4 GB used gives 6
        // GB.
        return getAccount().getAllocatedStorage()- getAccount().getUsedStorage();
    }

    /**
     * Returning the String to be associated with a container in Mezeo.
     * @param locale
     * @return String container
     */
    @Override
    public String getProviderTermForDirectory(Locale locale) {
        return "container";
    }

    /**
     * Returning the String to be associated with a file in Mezeo.
     * @param locale
     * @return String file
     */
    @Override
    public String getProviderTermForFile(Locale locale) {
        return "file";
    }

    /**
     * Indicates whether the object is readable by anyone.
     * @param directory
     * @param file
     */
    @Override
    public boolean isPublic(String directory, String file) throws CloudException, InternalException {

        try {
            com.mezeo.resources.File mezeoFile = loadFile(directory, file);

            if (mezeoFile == null) {
                return false;
            }

            return mezeoFile.isPublicFile();
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }

    @Override
    public Collection<CloudStoreObject> listFiles(String bucket) throws CloudException, InternalException {
        try {
            Cloud cloud = getCloud(RETRIES);
            Container container = cloud.getRootContainer();
            String finalDirectoryName = null;
            Container finalContainer = null;
            // The listing target is the container for the last path segment. A null bucket leaves
            // cont null, and loadResources then lists the root. A missing segment lists nothing.
            if (bucket != null) {
                String[] directories = bucket.split("/");
                for (String directoryName : directories) {
                    container = loadDirectory(container, directoryName);
                    if (container == null) {
                        return new ArrayList<CloudStoreObject>();
                    }
                    finalDirectoryName = directoryName;
                    finalContainer = container;
                }
            }

            final String dir = finalDirectoryName;
            final Container cont = finalContainer;

            // The listing fills the populator's iterator, and getResult hands back what populate
            // produced.
            PopulatorThread<CloudStoreObject> populator = new PopulatorThread<CloudStoreObject>(new JiteratorPopulator<CloudStoreObject>(){
                public void populate(Jiterator<CloudStoreObject> iterator) throws CloudException,InternalException {
                    listFiles(cont, dir, iterator);
                }
            });
            populator.populate();

            return populator.getResult();

        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }

    /**
     * Populates the provided iterator with the objects of the container and bucket combination.
     *
     * @param container
     * @param bucket
     * @param iterator
     * @throws org.wellador.cloud.CloudException
     * @throws org.wellador.cloud.InternalException
     */
    private void listFiles(Container container, String bucket, Jiterator<CloudStoreObject> iterator) throws CloudException, InternalException {
        loadResources(container, bucket, iterator, LoadingResourceFlag.FILES_AND_DIRECTORIES);
    }

    /**
     * Loads the directory/container given the bucket String.
     * @param directory
     * @return the container found, or null if a path segment does not exist.
     * @throws InternalException
     */
    private Container loadDirectory(String directory) throws InternalException {
        try {

            Container container = null;

            Cloud cloud = getCloud(RETRIES);
            container = cloud.getRootContainer();

            // The returned container belongs to the last segment. "a/b" resolves a under root and
            // then b under a.
            String[] directories = directory.split("/");
            for (int i=0; i<directories.length; i++) {
                String pathSegment = directories[i];
                container = loadDirectory(container, pathSegment);
                if (container == null) {
                    return null;
                }
            }

            return container;


        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }

    }
    /**
     * Searches, and loads the file whose name is yourFileName. Returns file when found. Return null if
     * not found.
     *
     * @param yourDirectory
     * @param yourFileName
     * @return
     * @throws org.wellador.cloud.InternalException
     *
     */
    private com.mezeo.resources.File loadFile(String yourDirectory, String yourFileName) throws InternalException {
        try {
            Service service = getService();
            Container container = null;

            // A null directory means the root container.
            if (yourDirectory == null) {
                Cloud cloud = getCloud(RETRIES);
                container = cloud.getRootContainer();
                service.getResource(container);
            }else {
                container = loadDirectory(yourDirectory);
            }
            if (container != null) {
                String resourceURI = container.getResourceURI() + "/contents";

                FileList fileList  = (FileList) ResourceFactoryXML.createNewResource(ResourceType.FILE_LIST);
                fileList.addHeader("X-Cloud-Depth", "1");

                container.setFileContents(fileList);
                fileList.setResourceURI(resourceURI);

                service.getResource(fileList);
                Vector<Resource> resources = fileList.getResourceList();
                for (Resource resource : resources) {
                    // Each entry is fetched on its own before its type and name are checked, so a
                    // listing of n entries costs n + 1 requests.
                    service.getResource(resource);
                    if (resource instanceof com.mezeo.resources.File) {
                        // Matching is exact and case-sensitive, and the first match wins. The
                        // container is attached as the parent of the returned file.
                        if (((com.mezeo.resources.File)resource).getName().equals(yourFileName)) {
                            ((com.mezeo.resources.File)resource).setParent(container);
                            return (com.mezeo.resources.File)resource;
                        }
                    }
                }
            }

            return null;


        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException();
        }
    }

    /**
     * Loads the sub-container with the given name, or returns null if it does not exist.
     * @param container
     * @param yourDirectoryName
     * @throws ServerException
     * @throws ParsingException
     * @throws InvalidArgumentException
     * @throws ResourceNotFoundException
     * @throws Exception
     *
     */
    private Container loadDirectory(Container container, String yourDirectoryName) throws ServerException, ParsingException, InvalidArgumentException, ResourceNotFoundException, Exception {

        Service service = getService();

        // The container is fetched first so that its resource URI can be used to build the
        // contents URI below.
        service.getResource(container);

        //container contents
        String resourceURI = container.getResourceURI() +"/contents";

        FileList fileList  = (FileList) ResourceFactoryXML.createNewResource(ResourceType.FILE_LIST);
        fileList.addHeader("X-Cloud-Depth", "1");

        container.setFileContents(fileList);
        fileList.setResourceURI(resourceURI);

        service.getResource(fileList);

        Container soughtContainer = null;

        Vector<Resource> resources = fileList.getResourceList();
        for (Resource resource : resources) {
            service.getResource(resource);
            if (resource instanceof Container) {
                // Only containers match. A file with the same name is skipped, and the first
                // container with an exactly equal name is returned.
                if (((Container)resource).getName().equals(yourDirectoryName)) {
                    soughtContainer = (Container)resource;
                    break;
                }
            }
        }

        return soughtContainer;
    }

    /**
     * Selects which kinds of entry loadResources names in its output. FILES_AND_DIRECTORIES covers
     * both.
     */
    public enum LoadingResourceFlag{
        FILES,
        DIRECTORIES,
        FILES_AND_DIRECTORIES;

        public boolean isFiles() {
            return this.equals(FILES) || this.equals(FILES_AND_DIRECTORIES);
        }

        public boolean isDirectories() {
            return this.equals(DIRECTORIES) || this.equals(FILES_AND_DIRECTORIES);
        }
    }

    private void loadResources(Container container, String bucket, Jiterator<CloudStoreObject> iterator, LoadingResourceFlag loadingResourceFlag) throws CloudException, InternalException {
        Service service;
        try {
            service = getService();
        } catch (UnsupportedEncodingException e) {
            throw new InternalException(e);
        }
        try {
            // A null container means the root, which is fetched before its contents are listed.
            if (container == null) {
                Cloud cloud = getCloud(RETRIES);
                container = cloud.getRootContainer();
                service.getResource(container);
            }

            String resourceURI = container.getResourceURI() +"/contents";

            FileList fileList  = (FileList) ResourceFactoryXML.createNewResource(ResourceType.FILE_LIST);
            fileList.addHeader("X-Cloud-Depth", "1");

            container.setFileContents(fileList);
            fileList.setResourceURI(resourceURI);

            service.getResource(fileList);
            Vector<Resource> resources = fileList.getResourceList();
            for (Resource resource : resources) {
                service.getResource(resource);
                CloudStoreObject file = new CloudStoreObject();
                if (loadingResourceFlag.isFiles() && resource instanceof com.mezeo.resources.File) {
                    file.setContainer(false);
                    file.setName(((com.mezeo.resources.File)resource).getName());
                }

                if (loadingResourceFlag.isDirectories() && resource instanceof Container) {
                    file.setContainer(true);
                    file.setName(((Container)resource).getName());


                }
                iterator.push(file);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }

    }





    /**
     * Each timeout or unknown server error retries with one try fewer. Any other failure is thrown
     * at once without a retry. Reaching 0 tries throws a CloudException.
     */
    private Cloud getCloud(int tries) throws InternalException, CloudException {

        if (cloud == null) {
            if (tries == 0) {
                throw new CloudException("Number of tries exceeded getting cloud.");
            }

            Cloud cld = (Cloud)ResourceFactoryXML.createNewResource(ResourceType.CLOUD_INFO);

            // The cloud resource is loaded from the endpoint in the provider context.
            cld.setResourceURI(provider.getContext().getEndpoint());
            cld.addHeader("X-Cloud-Depth", "1");

            Container rootContainer = (Container)ResourceFactoryXML.createNewResource(ResourceType.CONTAINER_INFO);
            rootContainer.addHeader("X-Cloud-Depth", "1");
            // The root container is attached before the fetch. Callers later reach it through
            // getRootContainer().
            cld.setRootContainer(rootContainer);

            try {
                getService().getResource(cld);
            }catch (SocketTimeoutException e) {
                logger.warn("SocketTimeoutException getting cloud. Retrying: " + (tries - 1) + " tries left.");
                System.out.println("Socket Timeout Exception getting cloud. Retrying: " + (tries - 1) + " tries left.");
                return getCloud(tries - 1);
            }catch (UnknownServerError e) {
                logger.warn("UnknownServerError getting cloud. Retrying: " + (tries - 1) + " tries left.");
                System.out.println("UnknownServerError getting cloud. Retrying: " + (tries - 1) + " tries left.");
                return getCloud(tries - 1);
            } catch (Exception e) {
                e.printStackTrace();
                throw new InternalException(e);
            }

            // Cached only after a fetch succeeds, so a failed attempt leaves the next call to try
            // again.
            this.cloud = cld;
        }
        return cloud;

    }


    /**
     * Marks the directory as shared.
     */
    @Override
    public void makePublic(String directory) throws InternalException, CloudException {
        try {

            Container container = loadDirectory(directory);
            // A directory that cannot be found surfaces here as an InternalException.
            container.setShared(true);
            service.putResource(container);

        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }

    /**
     * Marks the file as public (publicly viewable).
     */
    @Override
    public void makePublic(String directory, String fileName) throws InternalException, CloudException {
        try {

            com.mezeo.resources.File mezeoFile = loadFile(directory, fileName);

            // If the file is missing, nothing happens and no exception is thrown.
            if (mezeoFile != null) {
                mezeoFile.setPublicFile(true);
                service.putResource(mezeoFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }

    /**
     * Sets the target container as the file's parent, does a POST on the Mezeo file
     * and then removes the file from the source bucket.
     * @param sourceBucket the bucket where the original item exists 
     * @param objectName the name of the object to be moved
     * @param targetBucket the bucket to which the object is to be moved
     */
    @Override
    public void moveFile(String sourceBucket, String objectName, String targetBucket) throws InternalException, CloudException {
        try {
            com.mezeo.resources.File mezeoFile = loadFile(sourceBucket,  objectName);
            Container parent = loadDirectory(targetBucket);
            // The file is re-parented and POSTed to its own URI before the source copy is removed.
            // If the POST throws, removal is never reached.
            mezeoFile.setParent(parent);
            service.postResource(mezeoFile, mezeoFile.getResourceURI());
            removeFile(sourceBucket, objectName, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }

    /**
     * Changes the name of the folder/container and places it in the same hierarchy.
     * @param oldName
     * @param newName
     * @param findFreeName
     * @return the new name
     * @throws org.wellador.cloud.CloudException
     * @throws org.wellador.cloud.InternalException
     */
    @Override
    public String renameDirectory(String oldName, String newName, boolean findFreeName) throws CloudException, InternalException {
        Container container = loadDirectory(oldName);
        try {
            String name = newName;
            if (findFreeName) {
                // Free names are checked among the siblings under the old container's parent.
                Container parentContainer = container.getParent();
                name = findFreeName(parentContainer, newName);
            }
            container.setName(name);
            service.postResource(container, container.getResourceURI());
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
        // Returns the name actually set, which differs from newName when a free name was chosen.
        return container.getName();
    }


    /**
     * Will  do a POST on the provided file.
     *
     * @param directory
     * @param oldName
     * @param newName
     * @throws org.wellador.cloud.CloudException
     * @throws org.wellador.cloud.InternalException
     */
    @Override
    public void renameFile(String directory, String oldName, String newName) throws CloudException, InternalException {
        try {
            com.mezeo.resources.File mezeoFile = loadFile(directory, oldName);
            mezeoFile.setName(newName);
            service.postResource(mezeoFile, mezeoFile.getResourceURI());
        } catch (Exception e) {
            e.printStackTrace();
            throw new InternalException(e);
        }
    }

    /**
     * Uploads the file, creating the bucket if needed; encrypted uploads always go multipart.
     * @see org.wellador.cloud.storage.BlobStoreSupport#upload(java.io.File, java.lang.String, java.lang.String, boolean, org.wellador.cloud.encryption.Encryption)
     */
    @Override
    public void upload(File source, String bucket, String objectName, boolean multipart,
            Encryption encryption) throws CloudException, InternalException {
        // Creates every missing segment of the bucket path before uploading.
        if (!exists(bucket)) {
            createDirectory(bucket, false);
        }

        // Encrypted uploads always take the multipart path, whatever the caller asked for.
        if (!multipart && encryption != null) {
            multipart = true;
        }
        if (multipart) {
            try {
                uploadMultipartFile(source, bucket, objectName, encryption);
            } catch (InterruptedException e) {
                logger.error(e);
                e.printStackTrace();
                throw new CloudException(e.getMessage());
            }
        }else {
            try {
                put(bucket, objectName, source);
            } catch (IOException e) {
                throw new InternalException(e);
            }
        }

    }

    /**
     * Finds a free name in the container by appending or incrementing a "-n" suffix.
     * @param container
     * @param bucket
     * @return the free name
     */
    private String findFreeName(Container container, String bucket) throws InternalException, CloudException {
        // The name is split at its last '.', and only the part after the dot gets the "-n" suffix.
        // "report.txt" becomes "report.txt-1", then "report.txt-2"; "data" becomes "data-1".
        int idx = bucket.lastIndexOf(".");
        String key, prefix = null;
        if (idx == -1) {
            bucket = key = bucket;
        }
        else {
            prefix = bucket.substring(0,idx);
            key = bucket.substring(idx+1);
            bucket = prefix + "." + key;
        }
        // Each candidate is checked against the given container. The loop continues until no
        // sub-container has that name.
        while( exists(container, bucket) ) {
            String postfix;

            idx = key.lastIndexOf("-");
            if( idx == -1 ) {
                key = key + "-1";
            }
            else if( idx == key.length()-1 ) {
                // A trailing dash just gets "1": "x-" becomes "x-1".
                key = key + "1";
            }
            else {
                postfix = key.substring(idx+1);
                int x;
                try {
                    // A non-numeric suffix, or one too large for an int, throws
                    // NumberFormatException, so "-1" is appended instead. "a-b" becomes "a-b-1".
                    x = Integer.parseInt(postfix);
                    x++;
                    key = key.substring(0,idx) + "-" + x;
                }
                catch( NumberFormatException e ) {
                    key = key + "-1";
                }
            }
            if( prefix == null ) {
                bucket = key;
            }
            else {
                bucket = prefix + "." + key;
            }
        }
        return bucket;
    }

    @Override
    protected void put(String bucket, String objectName, File file) throws IOException, CloudException {
        try {
            Container container = loadDirectory(bucket);
            Service service = getService();
            // The data is uploaded into the container's contents first. The name and parent are
            // then set on the returned resource and sent with a PUT.
            com.mezeo.resources.File uploadFile = service.multipartUpload(container.getResourceURI() + "/contents", file.getAbsolutePath());
            uploadFile.setName(objectName);
            uploadFile.setParent(container);
            if (!service.putResource(uploadFile)) {
                throw new CloudException(objectName + " did not successfully upload to directory: " + bucket);
            }
            // Polls once a second, up to 30 times, until the object is visible. After about 30
            // seconds it returns without error even if the object never appears, and interrupts
            // are ignored.
            final int MAX_SECONDS_TO_WAIT = 30;
            for (int i=0; exists(bucket, objectName, false)<0 && i<MAX_SECONDS_TO_WAIT;i++) {
                try { Thread.sleep(1000l); } catch(InterruptedException ignore) { }
            }
            
        } catch (ServerException e) {
            throw new CloudException(e);
        } catch (ParsingException e) {
            throw new IOException(e);
        } catch (InvalidArgumentException e) {
            throw new IOException(e);
        } catch (ResourceNotFoundException e) {
            throw new IOException(e);
        } catch (InternalException e) {
            throw new IOException(e);
        } catch(Exception mezeoShouldNotThrowGenericExceptionsLikeThisShameOnTheirDevelopers){
        	throw new IOException(mezeoShouldNotThrowGenericExceptionsLikeThisShameOnTheirDevelopers);
        }
    }

    @Override
    protected void put(String bucket, String objectName, String content)
            throws NoSuchAlgorithmException, IOException, CloudException {
        File file = null;
        try {
            // The content is written with the platform default charset. The temp file is deleted
            // in the finally block, even if the upload fails.
            file = File.createTempFile(objectName, ".txt");
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));

            writer.print(content);
            writer.flush();
            writer.close();

            put(bucket, objectName, file);
        }
        finally {
            if( file != null ) {
                file.delete();
            }
        }
    }

    /**
     * Take the file and delete it, trying up to five times to load it first.
     *
     * @param directory the directory where the object is located
     * @param name the name of the file to delete
     * @throws org.wellador.cloud.CloudException    an error occurred deleting the file
     * @throws org.wellador.cloud.InternalException a local problem occurred deleting the file
     */
    @Override
    protected void removeFile(String directory, String name) throws CloudException, InternalException {
        com.mezeo.resources.File file = null;

        // Tries loadFile up to five times with no delay, stopping at the first hit. If the file is
        // still not found, nothing is deleted and no exception is thrown.
        for (int i=5; i>0&&file==null; file = loadFile(directory, name), i--);

        if (file != null) {
            try {
                getService().deleteResource(file);
            } catch (Exception e) {
                e.printStackTrace();
                throw new InternalException(e);
            }
        }
    }
    

    @Override
    public boolean isSubscribed() throws CloudException, InternalException {
        // Always reports a subscription, without contacting the service.
        return true;
    }
}
