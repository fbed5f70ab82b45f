/*
 * Implements ORMLite's Dao by holding a delegate Dao and forwarding each interface call to it
 * unchanged, so subclasses can override single methods while inheriting the rest. The delegate is
 * set once in the constructor and kept in a protected field so subclasses can call it directly. No
 * method adds state, caching or checks of its own; results, nulls and SQLExceptions from the
 * delegate pass straight through. The only method that does not forward is setObjectFactory, whose
 * body is empty. Transaction methods need to be called in a set order on a single connection,
 * described at commit.
 */
package com.norrenia.fs.db;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Wrapper for standard Dao object.
 *
 * @param <E>
 *            The class that the code will be operating on.
 * @param <I>
 *            The class of the ID column associated with the class.
 */
public class BaseDao<E, I> implements Dao<E, I> {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * Standard dao object.
     */
    protected Dao<E, I> dao;

    // ********************************************************************************************
    // Class Constructors
    // ********************************************************************************************

    /**
     * Class constructor.
     *
     * @param aDao
     *            the delegate Dao.
     */
    public BaseDao(final Dao<E, I> aDao) {
        // The delegate is stored without a null check, so a null aDao is accepted here and only
        // fails, with a NullPointerException, at the first forwarded call.
        dao = aDao;
    }

    // ********************************************************************************************
    // Implemented methods
    // ********************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableIterator<E> closeableIterator() {

        // Walks the whole table. The returned iterator holds database resources until it is closed
        // or fully iterated, so callers must close it or use closeLastIterator.
        return dao.closeableIterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <CT> CT callBatchTasks(final Callable<CT> aCallable) throws Exception {

        // The callable runs inside the delegate's batch mode; whatever it returns or throws
        // reaches the caller unchanged, because this wrapper adds no handling.
        return dao.callBatchTasks(aCallable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearObjectCache() {

        // Clears only the delegate's cache, which is the same cache that getObjectCache and both
        // setObjectCache variants operate on.
        dao.clearObjectCache();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeLastIterator() throws SQLException {

        // Closes the last iterator the delegate handed out. Because every iterator method here
        // comes from the same delegate, this also covers iterators obtained through this wrapper.
        dao.closeLastIterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit(final DatabaseConnection aConnection) throws SQLException {

        // Part of a sequence on one connection: startThreadConnection, setAutoCommit(connection,
        // false), the work, commit or rollBack, then endThreadConnection. Calling commit on a
        // connection from any other source breaks that pairing.
        dao.commit(aConnection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long countOf() throws SQLException {

        // Counts every row of the table; the overload below counts only rows matched by a prepared
        // query.
        return dao.countOf();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long countOf(final PreparedQuery<E> aQuery) throws SQLException {

        return dao.countOf(aQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int create(final E aData) throws SQLException {

        // Returns the number of rows the delegate reports as created.
        return dao.create(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E createIfNotExists(final E aData) throws SQLException {

        // The delegate decides existence by the object's id, so an object with no id set cannot
        // match an existing row.
        return dao.createIfNotExists(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(final E aData) throws SQLException {

        // The returned status tells whether the delegate inserted or updated and how many rows
        // changed.
        return dao.createOrUpdate(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(final E aData) throws SQLException {

        return dao.delete(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(final Collection<E> aData) throws SQLException {

        return dao.delete(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(final PreparedDelete<E> aPreparedDelete) throws SQLException {

        return dao.delete(aPreparedDelete);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteBuilder<E, I> deleteBuilder() {

        return dao.deleteBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int deleteById(final I aId) throws SQLException {

        // Returns the number of rows removed, so zero means no row had that id.
        return dao.deleteById(aId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int deleteIds(final Collection<I> aData) throws SQLException {

        // Deletes all rows whose ids are in the collection and returns the total removed.
        return dao.deleteIds(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endThreadConnection(final DatabaseConnection connection) throws SQLException {

        // Ends a connection obtained from startThreadConnection; it should be the last step of the
        // transaction sequence.
        dao.endThreadConnection(connection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeRaw(final String statement, final String... arguments) throws SQLException {

        // Arguments are handed to the delegate as given, so their count must match the statement's
        // placeholders.
        return dao.executeRaw(statement, arguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public I extractId(final E aData) throws SQLException {

        // Reads the id value from the object's id field via the delegate's table mapping.
        return dao.extractId(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FieldType findForeignFieldType(final Class<?> aClazz) {

        return dao.findForeignFieldType(aClazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<E> getDataClass() {

        return dao.getDataClass();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <FT> ForeignCollection<FT> getEmptyForeignCollection(final String aFieldName)
            throws SQLException {

        // The field name must name a foreign collection field of the mapped class, otherwise the
        // delegate throws.
        return dao.getEmptyForeignCollection(aFieldName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectCache getObjectCache() {

        return dao.getObjectCache();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RawRowMapper<E> getRawRowMapper() {

        return dao.getRawRowMapper();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GenericRowMapper<E> getSelectStarRowMapper() throws SQLException {

        return dao.getSelectStarRowMapper();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableWrappedIterable<E> getWrappedIterable() {

        return dao.getWrappedIterable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableWrappedIterable<E> getWrappedIterable(final PreparedQuery<E> aQuery) {

        return dao.getWrappedIterable(aQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean idExists(final I aId) throws SQLException {

        return dao.idExists(aId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public boolean isAutoCommit() throws SQLException {

        // Deprecated variant that acts without a caller-supplied connection; the overload below
        // takes the connection explicitly.
        return dao.isAutoCommit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAutoCommit(final DatabaseConnection aConnection) throws SQLException {

        return dao.isAutoCommit(aConnection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTableExists() throws SQLException {

        return dao.isTableExists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUpdatable() {

        return dao.isUpdatable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableIterator<E> iterator() {

        // Same as closeableIterator; the caller must close the returned iterator.
        return dao.iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableIterator<E> iterator(final int aResultFlags) {

        // Result flags are passed through untouched to the delegate.
        return dao.iterator(aResultFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableIterator<E> iterator(final PreparedQuery<E> aQuery) throws SQLException {

        return dao.iterator(aQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloseableIterator<E> iterator(final PreparedQuery<E> aQuery, final int aResultFlags)
            throws SQLException {

        // Combines a prepared query with result flags; the iterator must still be closed by the
        // caller.
        return dao.iterator(aQuery, aResultFlags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E mapSelectStarRow(final DatabaseResults aResults) throws SQLException {

        return dao.mapSelectStarRow(aResults);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String objectToString(final E aData) {

        return dao.objectToString(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean objectsEqual(final E aData1, final E aData2) throws SQLException {

        return dao.objectsEqual(aData1, aData2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> query(final PreparedQuery<E> aQuery) throws SQLException {

        // Loads all matching rows into a list at once, unlike the iterator methods which read
        // lazily.
        return dao.query(aQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryBuilder<E, I> queryBuilder() {

        // The builder is created by the delegate, so queries built with it are tied to the
        // delegate's table.
        return dao.queryBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> queryForAll() throws SQLException {

        return dao.queryForAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> queryForEq(final String aFieldName, final Object aValue) throws SQLException {

        // aFieldName is a column name of the mapped table, matched for equality with aValue.
        return dao.queryForEq(aFieldName, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> queryForFieldValues(final Map<String, Object> aFieldValues) throws SQLException {

        return dao.queryForFieldValues(aFieldValues);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> queryForFieldValuesArgs(final Map<String, Object> aFieldValues)
            throws SQLException {

        return dao.queryForFieldValuesArgs(aFieldValues);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E queryForFirst(final PreparedQuery<E> aQuery) throws SQLException {

        // Returns null when the query matches no row.
        return dao.queryForFirst(aQuery);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E queryForId(final I aId) throws SQLException {

        // Returns null when no row has the given id.
        return dao.queryForId(aId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> queryForMatching(final E aData) throws SQLException {

        // Builds an equality query from the non-null fields of the sample object.
        return dao.queryForMatching(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<E> queryForMatchingArgs(final E aData) throws SQLException {

        return dao.queryForMatchingArgs(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E queryForSameId(final E aData) throws SQLException {

        // Looks up the row with the id of aData and returns a fresh object, or null if none
        // exists.
        return dao.queryForSameId(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GenericRawResults<String[]> queryRaw(final String aQuery, final String... aArguments)
            throws SQLException {

        // Each row comes back as an array of strings; the raw results should be closed after use.
        return dao.queryRaw(aQuery, aArguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <UO> GenericRawResults<UO> queryRaw(final String aQuery, final RawRowMapper<UO> aMapper, final String... aArguments)
            throws SQLException {

        // The mapper turns each raw row into a UO object; argument order must match the
        // placeholders.
        return dao.queryRaw(aQuery, aMapper, aArguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GenericRawResults<Object[]> queryRaw(final String aQuery,
            final DataType[] aColumnTypes, final String... aArguments) throws SQLException {

        // aColumnTypes gives one type per result column so values come back as typed objects.
        return dao.queryRaw(aQuery, aColumnTypes, aArguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int refresh(final E aData) throws SQLException {

        // Reloads the object's fields from its row and returns the number of rows read.
        return dao.refresh(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rollBack(final DatabaseConnection aConnection) throws SQLException {

        // Undoes work on the given connection when commit is not reached.
        dao.rollBack(aConnection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void setAutoCommit(final boolean aAutoCommit) throws SQLException {

        dao.setAutoCommit(aAutoCommit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoCommit(final DatabaseConnection aConnection, final boolean aAutoCommit)
            throws SQLException {

        // Turning auto-commit off on the connection is what makes commit and rollBack meaningful.
        dao.setAutoCommit(aConnection, aAutoCommit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObjectCache(final boolean aEnabled) throws SQLException {

        // Enables or disables the delegate's default object cache.
        dao.setObjectCache(aEnabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObjectCache(final ObjectCache aObjectCache) throws SQLException {

        dao.setObjectCache(aObjectCache);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DatabaseConnection startThreadConnection() throws SQLException {

        // Begins the transaction sequence; the returned connection must be passed to the later
        // calls and released with endThreadConnection.
        return dao.startThreadConnection();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(final E aData) throws SQLException {

        // Writes all fields of the object to the row with its id and returns the rows updated.
        return dao.update(aData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(final PreparedUpdate<E> aPreparedUpdate) throws SQLException {

        return dao.update(aPreparedUpdate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UpdateBuilder<E, I> updateBuilder() {

        return dao.updateBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updateId(final E aData, final I aNewId) throws SQLException {

        // Changes the row's id to aNewId; the object's identity in the table changes with it.
        return dao.updateId(aData, aNewId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updateRaw(final String statement, final String... arguments) throws SQLException {

        // Runs a raw update, insert or delete statement and returns the affected row count.
        return dao.updateRaw(statement, arguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObjectFactory(final ObjectFactory<E> objectFactory) {
        // Object factories are not forwarded to the wrapped dao.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void assignEmptyForeignCollection(final E aData, final String fieldName)
            throws SQLException {

        // Sets an empty foreign collection on the named field of aData.
        dao.assignEmptyForeignCollection(aData, fieldName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeRawNoArgs(final String statement) throws SQLException {

        // Runs a statement with no arguments, so it must contain no placeholders.
        return dao.executeRawNoArgs(statement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionSource getConnectionSource() {

        // Exposes the delegate's connection source, the same one its connections come from.
        return dao.getConnectionSource();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long queryRawValue(final String query, final String... arguments) throws SQLException {

        // Returns the first column of the first result row as a long.
        return dao.queryRawValue(query, arguments);
    }
}
