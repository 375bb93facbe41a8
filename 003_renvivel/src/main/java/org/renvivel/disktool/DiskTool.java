/*
 * Command-line tool that keeps an external disk's record in two stores: an info file on the disk
 * itself and, when database ingestion is enabled, a database table. main takes a command from the
 * last three arguments and initialises the info file for init and restore. It then builds a
 * DiskTool, whose constructor derives the info file path from the label. Hardware facts come from
 * external commands and /proc/partitions. register reads serial number, filesystem label and size
 * and lets the user edit the record in showAndModify before saving it. plug, plugro and unplug
 * load the record through getDiskFromDb, adjust host, mount point and file totals, and write it
 * back to the database first and then to the info file.
 */
package org.renvivel.disktool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvivel.disktransferscheduler.DTSConfiguration;
import org.renvivel.util.dal.DAOException;
import org.renvivel.util.dal.DefaultTransferRequestValidator;
import org.renvivel.util.dal.NgasDisk;
import org.renvivel.util.dal.NgasDiskDAO;
import org.renvivel.util.dal.NgasDiskDAOSyb;
import org.renvivel.util.dal.NgasDiskDAOXML;
import org.renvivel.util.dal.NgasFile;
import org.renvivel.util.dal.NgasFileDAOSyb;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.dal.TransferRequestDAO;
import org.renvivel.util.dal.TransferRequestDAOFile;
import org.renvivel.util.misc.SystemCommand;

/**
 * NG/AMS Disk Tool. It is used by DTS to retrive and store information on disk and to mount/unmount them.
 */
public class DiskTool {

    /**
     * Reads and writes the info file on the disk; the constructor always creates it.
     */
    private NgasDiskDAO d_daoXml = null;
    /**
     * Database access; created only when dts.database.ingestion.enabled is true, otherwise it
     * stays null.
     */
    private NgasDiskDAO d_daoSyb = null;
    private DTSConfiguration d_config = null;
    private Boolean d_dbEnabled = null;
    /**
     * Kernel device name such as sdb, used to build the /sys/block, /dev and /proc/partitions
     * lookups; the first partition is addressed by appending 1.
     */
    private String d_disk = null;
    /**
     * Label given on the command line; it selects the directory under the destination root that
     * holds the info file, data and message directories.
     */
    private String d_label = null;
    private String d_filename = null;
    /**
     * Platform path separator used to join configured directories; main joins the same info file
     * path with '/' instead.
     */
    private String FS = System.getProperty("file.separator");

    public DiskTool(DTSConfiguration config, String disk, String label) throws DAOException {
        this.d_config = config;
        this.d_disk = disk;
        this.d_label = label;

        // Read once; for the whole run it decides whether the database DAO exists and whether
        // database checks and updates happen.
        this.d_dbEnabled = this.d_config.getBoolean("dts.database.ingestion.enabled");
        if (this.d_dbEnabled) this.d_daoSyb = new NgasDiskDAOSyb(this.d_config.getString("dts.database.url"),
            this.d_config.getString("dts.database.username"),
            this.d_config.getString("dts.database.password"),
            this.d_config.getString("dts.database.disks.table"),
            this.d_config.getString("dts.database.files.table"));
        // Info file path is destination/label/infofile, e.g. destination /data, label DISK01 and
        // info file disk.info give /data/DISK01/disk.info; d_filename repeats it for error
        // messages.
        this.d_daoXml = new NgasDiskDAOXML(this.d_config.getString("dts.directories.destination") + this.FS + label + this.FS + this.d_config.getString("dts.disk.infofile"));
        this.d_filename = this.d_config.getString("dts.directories.destination") + this.FS + label + this.FS + this.d_config.getString("dts.disk.infofile");
    }

    public static void printHelp(String name) {
        System.out.println("Usage: " + name + " command disk/label");
        System.out.println();
        System.out.println("Available commands are: init register restore plug plugro unplug view");
        System.out.println("\t init - partition the disk, formats it and creates an empty info file");
        System.out.println("\t register - interactively generates disk info and stores it in a file and in the db");
        System.out.println("\t restore - creates an info file from db data");
        System.out.println("\t plug - creates a mount point, mounts the disk and modifies disk info");
        System.out.println("\t plugro - creates a mount point, mounts the disk and modifies disk info, but DTS cannot write on it");
        System.out.println("\t unplug - modifies disk info, unmount the disk and deletes the mount point");
        System.out.println("\t view - shows disk info");
        System.out.println();
    }

    /**
     * Returns a two-element list, serial number at index 0 and manufacturer at index 1, which
     * register and restore read by position. Failure to run the command, a non-zero exit status or
     * a missing serial becomes a DAOException, while a missing manufacturer is replaced by a fixed
     * placeholder.
     */
    public List<String> getUdevInfo() throws DAOException {
        List<String> temp = new ArrayList<String>();

        // fetch serial number & manufacturer
        SystemCommand comm = new SystemCommand("udevinfo -a -p /sys/block/" + this.d_disk);

        try {
            comm.setTimeout(10);
            if (comm.execute() != 0) {
                throw new DAOException("Error executing [udevinfo -a -p /sys/block/" + this.d_disk + "]");
            }
        } catch (IOException e) {
            throw new DAOException(e.getMessage());
        } catch (InterruptedException e) {
            throw new DAOException(e.getMessage());
        } catch (TimeoutException e) {
            throw new DAOException(e.getMessage());
        }

        // Output is read only after the command has finished, so the whole attribute dump is
        // searched.
        comm.awaitCompletion();
        String udevOutput = comm.getStandardOutputString();

        Pattern p = null;
        Matcher s = null;

        // Matches text such as SYSFS{serial}=="AB 12"; =+ accepts one or more equals signs, and
        // removing spaces turns the captured value into the disk id AB12.
        p = Pattern.compile("SYSFS\\{serial\\}=+\"([^\"]*)\"");
        s = p.matcher(udevOutput);
        if (s.find()) {
            // get and remove any white space
            temp.add(s.group(1).replace(" ", ""));

            // Searched only once a serial was found; the manufacturer is kept as printed, spaces
            // included.
            p = Pattern.compile("SYSFS\\{manufacturer\\}=+\"([^\"]*)\"");
            s = p.matcher(udevOutput);
            if (s.find()) {
                temp.add(s.group(1));
            } else {
                temp.add("Unknown manufacturer");
            }

            return temp;
        } else {
            throw new DAOException("Unable to find disk serial number");
        }
    }

    public String getLabel() throws DAOException {
        // fetch disk's filesystem label
        SystemCommand comm = new SystemCommand("sudo /sbin/tune2fs -l /dev/" + this.d_disk + "1");
        try {
            comm.setTimeout(10);
            if (comm.execute() != 0) {
                throw new DAOException("Error executing [/sbin/tune2fs -l /dev/" + this.d_disk + "1]");
            }
        } catch (IOException e) {
            throw new DAOException(e.getMessage());
        } catch (InterruptedException e) {
            throw new DAOException(e.getMessage());
        } catch (TimeoutException e) {
            throw new DAOException(e.getMessage());
        }

        comm.awaitCompletion();
        String tune2fs = comm.getStandardOutputString();

        Pattern p = null;
        Matcher s = null;

        // [ ]* consumes the padding after the colon and (.*) stops at the end of that line, so
        // only the volume name is captured.
        p = Pattern.compile("Filesystem volume name:[ ]*(.*)");
        s = p.matcher(tune2fs);
        if (s.find()) {
            if (s.group(1).equals("<none>")) {
                return null;
            } else {
                return s.group(1);
            }
        } else {
            throw new DAOException("Unable to find disk logical name");
        }
    }

    /**
     * Returns the disk size in MB from /proc/partitions, whose block counts are in 1 KiB units: a
     * line with 976762584 blocks for sdb gives 976762584 / 1024 = 953869 after integer division.
     */
    public Integer getSize() throws DAOException {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/partitions"));

            //fetch partition info
            String line = null;
            String partitions = "";
            do {
                line = reader.readLine();
                // Lines are joined with newlines so one regex search covers the whole table.
                if (line != null) partitions = partitions + "\n" + line;
            } while (line != null);

            Pattern p = null;
            Matcher s = null;

            // get size from partition info
            p = Pattern.compile("([0-9]+) " + this.d_disk);
            s = p.matcher(partitions);
            if (s.find()) {
                return (int) (Long.parseLong(s.group(1)) / 1024);
            } else {
                throw new DAOException("Error trying to fetch disk size information");
            }
        } catch (FileNotFoundException e) {
            throw new DAOException(e.getMessage());
        } catch (IOException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Takes the first record in the info file as the identity of the plugged disk. It then looks
     * that disk id up in the database when ingestion is enabled, otherwise in the info file again.
     * When no match exists it saves the file's record through the database DAO. The object
     * returned is always the one read from the file.
     */
    public NgasDisk getDiskFromDb() throws DAOException {
        String diskId = null;
        List<NgasDisk> disks = this.d_daoXml.findAll();

        // An empty file is reported as an unregistered disk or a damaged file.
        if (disks.size() == 0) {
            throw new DAOException(this.d_filename + " doesn't contain disk information: disk not registered or file corrupted");
        } else {
            NgasDisk disk = disks.get(0);
            diskId = disk.getDiskId();
            if (this.d_dbEnabled) {
                disks = this.d_daoSyb.findByDiskId(diskId);
            } else {
                disks = this.d_daoXml.findByDiskId(diskId);
            }
            if (disks.size() == 0) {
                System.out.println("No entry found for " + diskId + " on db, creating it");
                this.d_daoSyb.save(disk);
            }
            return disk;
        }
    }

    /**
     * Writes the logical name as the filesystem label of the first partition, so later getLabel
     * calls return it. Only the exit status is checked; the output is not read.
     */
    public void setFilesystemLabel(String label) throws DAOException {
        // set disk's filesystem label
        SystemCommand comm = new SystemCommand("sudo /sbin/tune2fs -L " + label + " /dev/" + this.d_disk + "1");
        try {
            comm.setTimeout(10);
            if (comm.execute() != 0) {
                throw new DAOException("Error executing [/sbin/tune2fs -L " + label + " /dev/" + this.d_disk + "1]");
            }
        } catch (IOException e) {
            throw new DAOException(e.getMessage());
        } catch (InterruptedException e) {
            throw new DAOException(e.getMessage());
        } catch (TimeoutException e) {
            throw new DAOException(e.getMessage());
        }

        comm.awaitCompletion();
    }

    /**
     * Builds a new record from hardware facts and fixed defaults and lets the user edit it. It
     * saves to the database and then to the info file only when showAndModify returns true. It
     * refuses to run when the info file already holds a record, and that empty file is what
     * enables the disk-id uniqueness check in showAndModify.
     */
    public void register() throws DAOException {
        if (this.d_daoXml.findAll().size() != 0) throw new DAOException("info file is not empty: disk already registered");

        NgasDisk disk = new NgasDisk();

        List<String> info = getUdevInfo();
        disk.setDiskId(info.get(0));
        disk.setManufacturer(info.get(1));

        // Installation date is the current time wrapped in a java.sql.Date.
        disk.setInstallationDate(new Date(System.currentTimeMillis()));

        // May be null when the partition has no volume name; the value can then be set as a field
        // in showAndModify.
        disk.setLogicalName(getLabel());

        // A new disk starts unmounted, empty and not completed, with the whole-disk size from
        // getSize as available space.
        disk.setMounted((short) 0);
        disk.setNumberOfFiles(0);
        disk.setAvailableMb(getSize());
        disk.setBytesStored(BigDecimal.ZERO);
        disk.setCompleted((short) 0);
        disk.setType("USB");
        disk.setArchive("ESO");

        // A failed lookup is ignored so that registration continues without this hint line.
        if (this.d_dbEnabled) {
            try {
                System.out.println("Last registered logical_name: " + this.d_daoSyb.findLastEntry().getLogicalName());
            } catch (DAOException e) {}
        }
        if (showAndModify(disk)) {
            if (this.d_dbEnabled) this.d_daoSyb.save(disk);
            this.d_daoXml.save(disk);
        }
    }

    /**
     * Edits an already registered disk: loads it through getDiskFromDb and, if the user saves,
     * updates rather than inserts in both stores.
     */
    public void modify() throws DAOException {
        NgasDisk disk = getDiskFromDb();
        if (showAndModify(disk)) {
            if (this.d_dbEnabled) this.d_daoSyb.update(disk);
            this.d_daoXml.update(disk);
        }
    }

    /**
     * Rebuilds the info file from the database record whose disk id equals the serial number read
     * through udevinfo. Every record in the file is deleted before the database copy is saved, and
     * the filesystem label is then reset to the stored logical name. With ingestion disabled it
     * only prints a message.
     */
    public void restore() throws DAOException {
        if (!this.d_dbEnabled) {
            System.out.println("database ingestion is disabled");
            return;
        }

        List<String> info = getUdevInfo();

        List<NgasDisk> disks = this.d_daoSyb.findByDiskId(info.get(0));
        NgasDisk disk = null;
        if (disks.size() == 0) {
            // getLabel runs only to build this message; if it fails, its own exception is thrown
            // instead.
            throw new DAOException("No entry found for " + info.get(0) + "/" + getLabel() + " on db");
        } else {
            disk = disks.get(0);
            disks = this.d_daoXml.findAll();
            for (NgasDisk d: disks)
                this.d_daoXml.delete(d);
            this.d_daoXml.save(disk);
            setFilesystemLabel(disk.getLogicalName());
        }
    }

    /**
     * Prepares the disk for writing. It first checks that the data directory is empty. It then
     * deletes processed transfer requests, both on the disk and in the host's processed directory,
     * and removes the disk's file rows from the database. Finally it calls plugro with the loaded
     * record.
     */
    public void plug() throws DAOException {
        NgasDisk disk = getDiskFromDb();

        // check contents of the data dir
        File thisDir = new File(".");
        String fs = System.getProperty("file.separator");
        String dataDirname = this.d_config.getString("dts.directories.destination") + fs + this.d_label + fs + this.d_config.getString("dts.directories.destination.data");
        File dataDir = new File(dataDirname);

        File[] files = dataDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and that counts as
        // empty here.
        if (files != null && files.length > 0) {
            // Confirming skips all the cleaning below and goes straight to plugro with the loaded
            // record; declining ends the process with status 1.
            if (askConfirmation(dataDirname + " is not empty: do you want to continue anyway (disk, db and host won't be modified)? (y/n)[n]")) {
                plugro(disk);
                return;
            } else {
                System.out.println("Exiting");
                System.exit(1);
            }
        }

        // check existence of processed transfer requests and delete them
        TransferRequestDAO trqDao = null;
        String msgDir = this.d_config.getString("dts.directories.destination") + fs + this.d_label + fs + this.d_config.getString("dts.directories.destination.message");
        File processedDir = new File(msgDir);

        if (processedDir.exists()) {
            String trqExt = this.d_config.getString("dts.transfer.request.file.extension");
            trqDao = new TransferRequestDAOFile(thisDir, thisDir, processedDir, thisDir, trqExt, new DefaultTransferRequestValidator());
            if (trqDao.findByStatus(TransferRequest.Status.PROCESSED).size() != 0) {
                System.out.print("Cleaning " + msgDir + "... ");
                trqDao.deleteByStatus(TransferRequest.Status.PROCESSED);
                System.out.println("Done");
            }
        }

        // delete files on db
        if (this.d_dbEnabled && this.d_daoSyb.findFilesByDiskId(disk.getDiskId()).size() != 0) {
            System.out.print("Cleaning database... ");
            cleandb(disk);
            System.out.println("Done");
        }

        // check existence of transfer requests in PROCESSED directory and delete them
        trqDao = this.d_config.getTransferRequestDAO(disk.getLogicalName());
        if (trqDao.findByStatus(TransferRequest.Status.PROCESSED).size() != 0) {
            System.out.print("Cleaning " + this.d_config.getString("dts.directories.processed") + System.getProperty("file.separator") + disk.getLogicalName() + "... ");
            trqDao.deleteByStatus(TransferRequest.Status.PROCESSED);
            System.out.println("Done");
        }

        // Passing the loaded record instead of null is what makes plugro set mounted to 1.
        plugro(disk);
    }

    /**
     * Records where the disk is attached. With null it loads the record itself and sets mounted to
     * 0, which is the plugro command; with a record from plug it sets mounted to 1. In both cases
     * it sets host id and mount point, refreshes the file totals, and updates the database before
     * the info file.
     */
    public void plugro(NgasDisk disk) throws DAOException {
        if (disk == null) {
            disk = getDiskFromDb();
            disk.setMounted((short) 0);
        } else {
            disk.setMounted((short) 1);
        }

        // create and set hostId
        try {
            // If the local host name cannot be resolved, a placeholder is stored and the error is
            // printed instead of aborting.
            disk.setHostId(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            disk.setHostId("Unkown");
            System.out.println(e.getMessage());
        }

        // set mount point
        disk.setMountPoint(this.d_config.getString("dts.directories.destination") + this.FS + disk.getLogicalName());

        updateFilesInfo(disk);

        if (this.d_dbEnabled) this.d_daoSyb.update(disk);
        this.d_daoXml.update(disk);

        System.out.println("Disk " + disk.getLogicalName() + " successfully mounted on " + disk.getMountPoint());
    }

    /**
     * Marks the disk as detached. The current host becomes the last host id, host and mount point
     * are cleared, and the completion date is set to now. File totals are refreshed before the
     * record is written, database first.
     */
    public void unplug() throws DAOException {
        NgasDisk disk = getDiskFromDb();

        disk.setLastHostId(disk.getHostId());
        disk.setHostId(null);
        disk.setMounted((short) 0);
        disk.setMountPoint("");
        disk.setCompletionDate(new Date(System.currentTimeMillis()));

        updateFilesInfo(disk);

        if (this.d_dbEnabled) this.d_daoSyb.update(disk);

        this.d_daoXml.update(disk);
    }

    public void view() throws DAOException {
        NgasDisk disk = getDiskFromDb();
        System.out.println(disk.toString());
    }

    /**
     * Interactive editor: prints the record, reads one line, and calls itself again after each
     * edit or rejected input, so every round adds a stack frame. q returns false. s returns true
     * only when validation passes and, with the database enabled, the uniqueness checks pass and
     * the label has been written. A number selects a field whose value is read from the next line.
     * I/O errors and errors from setting a field print a message and return false.
     */
    public boolean showAndModify(NgasDisk disk) {
        try {
            System.out.println("");
            System.out.println(disk.toString());
            System.out.print("Field number to modify (s to save to file and db, q to quit): ");

            BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
            String input = keyboard.readLine();

            if (input.equals("q")) {
                return false;
            } else if (input.equals("s")) {
                try {
                    NgasDisk.validate(disk);

                    if (this.d_dbEnabled) {
                        // check that logical name is unique
                        List<NgasDisk> disks = this.d_daoSyb.findByLogicalName(disk.getLogicalName());
                        // Another disk id already holding this logical name blocks saving; a hit
                        // with the same disk id is this disk's own row.
                        if (disks.size() != 0 && !disks.get(0).getDiskId().equals(disk.getDiskId())) {
                            System.out.println("");
                            System.out.println("Error: logical name " + disk.getDiskId() + "/" + disk.getLogicalName() + " already in use");
                            return false;
                        }

                        // check that disk id is unique
                        if (this.d_daoXml.findAll().size() == 0 && this.d_daoSyb.findByDiskId(disk.getDiskId()).size() != 0) {
                            System.out.println("");
                            System.out.println("Error: disk id " + disk.getDiskId() + " already registered");
                            return false;
                        }

                        // The partition label is changed here, before the caller saves the record
                        // to either store.
                        setFilesystemLabel(disk.getLogicalName());
                    }

                    return true;
                } catch (DAOException e) {
                    System.out.println("");
                    System.out.println(e.getMessage());
                    return showAndModify(disk);
                }
            } else {
                int field;
                try {
                    field = Integer.parseInt(input);
                    // Field 0 is refused; its name is shown in the message and the record is
                    // redisplayed.
                    if (field == 0) {
                        System.out.println("Field " + NgasDisk.getFieldName(field) + " cannot be modified by the user");
                        return showAndModify(disk);
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric input other than q and s just redisplays the record.
                    return showAndModify(disk);
                }
                System.out.flush();

                System.out.print("Value of " + NgasDisk.getFieldName(field) + ": ");
                String value = keyboard.readLine();
                disk.setFieldFromString(field, value);
                System.out.flush();

                return showAndModify(disk);
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } catch (DAOException e) {
            System.out.println(e.getMessage());
        }
        return false;
    }

    /**
     * Deletes every database file row for the disk id through a file DAO opened with the same
     * connection settings and the files table.
     */
    public void cleandb(NgasDisk disk) throws DAOException {
        NgasFileDAOSyb d_fileDao = new NgasFileDAOSyb(this.d_config.getString("dts.database.url"),
            this.d_config.getString("dts.database.username"),
            this.d_config.getString("dts.database.password"),
            this.d_config.getString("dts.database.files.table"));
        d_fileDao.deleteByDiskId(disk.getDiskId());
    }

    /**
     * True when the database holds at least one disk record with this id; it needs the database
     * DAO, which exists only when ingestion is enabled.
     */
    public boolean checkDbEntries(NgasDisk disk) throws DAOException {
        if (this.d_daoSyb.findByDiskId(disk.getDiskId()).size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only an answer of y, in either case, returns true; empty input or anything else counts as
     * no, matching the [n] default in the prompts. A read error becomes a DAOException.
     */
    public static boolean askConfirmation(String msg) throws DAOException {
        try {
            BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(msg + " ");
            String input = keyboard.readLine();
            System.out.flush();

            if (input.toLowerCase().equals("y")) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            throw new DAOException(e.getMessage());
        }
    }

    /**
     * Recomputes the number of files and bytes stored from this disk's database file rows, e.g.
     * files of 100 and 250 bytes give 2 and 350. With ingestion disabled, the record's existing
     * totals are left unchanged.
     */
    public void updateFilesInfo(NgasDisk disk) throws DAOException {
        if (!this.d_dbEnabled) {
            return;
        }

        Long bytes = 0L;
        List<NgasFile> files = this.d_daoSyb.findFilesByDiskId(disk.getDiskId());
        for (NgasFile f: files)
            bytes = bytes + f.getFileSize();
        disk.setNumberOfFiles(files.size());
        disk.setBytesStored(BigDecimal.valueOf(bytes));
    }

    /**
     * Command, disk and label are always the last three arguments, e.g. DiskTool plug sdb DISK01.
     * The full argument array goes to configure only when there are more than four arguments. Exit
     * status is 0 on success and -1 on DAO errors, I/O errors or an unknown command.
     */
    public static void main(String[] args) {
        if (args.length < 3) {
            printHelp("DiskTool");
            System.exit(0);
        }

        String command = args[args.length - 3];
        String disk = args[args.length - 2];
        String label = args[args.length - 1];

        DTSConfiguration config = new DTSConfiguration();
        if (args.length > 4 && !config.configure(args)) {
            System.out.println("Eerror during configuration: terminating");
            System.exit(1);
        }

        // Answered before any disk access; the directory is printed without a trailing newline.
        if (command.equals("echo-dest-dir")) {
            System.out.print(config.getString("dts.directories.destination"));
            System.exit(0);
        }

        try {
            // Confirmation comes before the info file reset below, so declining leaves the file
            // intact.
            if (command.equals("restore") && !askConfirmation("You will lose existing disk.info on the disk: do you want to continue? (y/n)[n]")) System.exit(0);

            // init and restore both start from a freshly initialised info file at the same
            // destination/label/infofile path the constructor builds.
            if (command.equals("init") || command.equals("restore")) NgasDiskDAOXML.initFile(config.getString("dts.directories.destination") + "/" + label + "/" + config.getString("dts.disk.infofile"));

            if (command.equals("init")) {
                // init does nothing beyond initialising the info file; no DiskTool is built and
                // the database is not touched.
                System.exit(0);
            } else {

                DiskTool tool = new DiskTool(config, disk, label);
                if (command.equals("register")) {
                    tool.register();
                } else if (command.equals("restore")) {
                    tool.restore();
                } else if (command.equals("plug")) {
                    tool.plug();
                } else if (command.equals("plugro")) {
                    // null makes plugro load the record itself and set mounted to 0.
                    tool.plugro(null);
                } else if (command.equals("unplug")) {
                    tool.unplug();
                } else if (command.equals("view")) {
                    tool.view();
                } else {
                    System.out.println("option not recognized: exiting");
                    System.exit(-1);
                }
                System.exit(0);
            }
        } catch (DAOException e) {
            System.out.println(e.getMessage());
            System.exit(-1);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            System.exit(-1);
        }
    }
}
