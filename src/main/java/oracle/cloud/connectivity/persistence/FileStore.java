package oracle.cloud.connectivity.persistence;

import java.io.File;
import java.io.FileFilter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.LockInfo;

/**
 * Keeps the records of one kind as XML files, one per key, in a sub-folder of the store folder;
 * each file holds the bean with its audit data and lock. Nothing is kept in memory, so every JVM
 * using the folder sees the same records. The lock and audit methods serve the DAO interfaces.
 */
abstract class FileStore<T> {

    /**
     * The content of one file.
     */
    @XmlRootElement(name = "record")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class Record {

        @XmlAnyElement(lax = true)
        private Object bean;

        private AuditInfo auditInfo;

        private LockInfo lockInfo;
    }

    private static final FileFilter XML_FILES = file -> file.getName().endsWith(".xml");

    private final Class<T> type;

    private final String folderName;

    private JAXBContext context;

    protected FileStore(Class<T> type, String folderName) {
        this.type = type;
        this.folderName = folderName;
    }

    /**
     * @return the bean stored under key, or null, as for a null key
     */
    protected T read(String key) throws PersistenceException {
        Record record = key == null ? null : readRecord(file(key));
        return record == null ? null : type.cast(record.bean);
    }

    /**
     * @return the stored beans that the filter accepts
     */
    protected List<T> readAll(Predicate<T> filter) throws PersistenceException {
        List<T> beans = new ArrayList<T>();
        for (File file : files()) {
            Record record = readRecord(file);
            if (record != null && filter.test(type.cast(record.bean))) {
                beans.add(type.cast(record.bean));
            }
        }
        return beans;
    }

    /**
     * @return the first stored bean that the filter accepts, or null
     */
    protected T find(Predicate<T> filter) throws PersistenceException {
        List<T> beans = readAll(filter);
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * Stores a new record with its creation audit data; a key already stored raises DUPLICATE.
     */
    protected void create(String key, T bean) throws PersistenceException {
        File file = file(key);
        if (file.exists()) {
            throw new PersistenceException(key, PersistenceException.REASON_CODE.DUPLICATE,
                                           folderName + ": " + key + " already exists", null);
        }
        Record record = new Record();
        record.bean = bean;
        record.auditInfo = new AuditInfo();
        record.auditInfo.setCreatedBy(currentName());
        record.auditInfo.setCreatedDate(new Date());
        write(file, record);
    }

    /**
     * Replaces the bean stored under key, keeping its lock; a missing key raises NOT_FOUND.
     */
    protected void update(String key, T bean) throws PersistenceException {
        File file = file(key);
        Record record = readRecord(file);
        if (record == null) {
            throw new PersistenceException(key, PersistenceException.REASON_CODE.NOT_FOUND,
                                           folderName + ": " + key + " not found", null);
        }
        record.bean = bean;
        record.auditInfo.setUpdatedBy(currentName());
        record.auditInfo.setUpdatedDate(new Date());
        write(file, record);
    }

    /**
     * Deletes the record stored under key, if any.
     */
    protected void delete(String key) {
        file(key).delete();
    }

    protected boolean hasRecords() {
        return files().length > 0;
    }

    public AuditInfo getAuditInfo(String key) throws PersistenceException {
        Record record = readRecord(file(key));
        return record == null ? null : record.auditInfo;
    }

    /**
     * Locks the record for the current context's name; a missing key raises NOT_FOUND.
     */
    public void lock(String key) throws PersistenceException {
        File file = file(key);
        Record record = readRecord(file);
        if (record == null) {
            throw new PersistenceException(key, PersistenceException.REASON_CODE.NOT_FOUND,
                                           folderName + ": " + key + " not found", null);
        }
        record.lockInfo = new LockInfo();
        record.lockInfo.setLockedBy(currentName());
        record.lockInfo.setLockedDate(new Date());
        write(file, record);
    }

    public void unlock(String key) throws PersistenceException {
        unlock(file(key), false);
    }

    public void unlockAllInstances() throws PersistenceException {
        for (File file : files()) {
            unlock(file, false);
        }
    }

    public void unlockAllSessions() throws PersistenceException {
        for (File file : files()) {
            unlock(file, true);
        }
    }

    /**
     * @return the lock, or null when the record is missing or not locked
     */
    public LockInfo getLockInfo(String key) throws PersistenceException {
        Record record = readRecord(file(key));
        return record == null ? null : record.lockInfo;
    }

    public boolean isLocked(String key) throws PersistenceException {
        return getLockInfo(key) != null;
    }

    public String lockedBy(String key) throws PersistenceException {
        LockInfo lockInfo = getLockInfo(key);
        return lockInfo == null ? null : lockInfo.getLockedBy();
    }

    public Date getLockedDate(String key) throws PersistenceException {
        LockInfo lockInfo = getLockInfo(key);
        return lockInfo == null ? null : lockInfo.getLockedDate();
    }

    /**
     * Removes the lock of the file's record; with onlyOwn, only a lock held by the current
     * context's name.
     */
    private void unlock(File file, boolean onlyOwn) throws PersistenceException {
        Record record = readRecord(file);
        if (record != null && record.lockInfo != null
            && (!onlyOwn || Objects.equals(record.lockInfo.getLockedBy(), currentName()))) {
            record.lockInfo = null;
            write(file, record);
        }
    }

    private String currentName() {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        return serviceContext == null ? null : serviceContext.getName();
    }

    private File folder() {
        return new File(FileStoreDAOFactory.getStoreFolder(), folderName);
    }

    /**
     * The key is URL-encoded, so any key gives a plain file name.
     */
    private File file(String key) {
        return new File(folder(), URLEncoder.encode(key, StandardCharsets.UTF_8) + ".xml");
    }

    private File[] files() {
        File[] files = folder().listFiles(XML_FILES);
        return files == null ? new File[0] : files;
    }

    private synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(Record.class, type);
        }
        return context;
    }

    private Record readRecord(File file) throws PersistenceException {
        if (!file.isFile()) {
            return null;
        }
        try {
            return (Record) context().createUnmarshaller().unmarshal(file);
        } catch (JAXBException e) {
            throw new PersistenceException(file.getName(), PersistenceException.REASON_CODE.UNKOWN,
                                           "Cannot read " + file + ": " + e, e);
        }
    }

    private void write(File file, Record record) throws PersistenceException {
        try {
            file.getParentFile().mkdirs();
            Marshaller marshaller = context().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(record, file);
        } catch (JAXBException e) {
            throw new PersistenceException(file.getName(), PersistenceException.REASON_CODE.UNKOWN,
                                           "Cannot write " + file + ": " + e, e);
        }
    }
}
