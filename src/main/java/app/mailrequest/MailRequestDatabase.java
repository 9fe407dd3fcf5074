/*
 * Stores mail requests, named GUIDs, per-request approvals and demands in an Android SQLite
 * database, and answers which requests are still pending for a GUID. A caller registers a GUID
 * with insertGuid, finds its row id with findGuidId, and passes that id to insertRequest. Pending
 * requests for a GUID come from a three-table join, either as records or as a count; only APPROOVS
 * rows with PIU_STATUS 0 qualify. markApproved sets that status to 1, resetApprovals puts every
 * row back to 0, and deleteApproval removes an approval and then the request once none is left.
 * Each operation asks for a database handle through readableDb or writableDb, which are
 * synchronized on the helper.
 */
package app.mailrequest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.UUID;

/**
 * SQLite helper at schema version 3 with four tables (MAIL_REQUESTS, GUIDS, APPROOVS, DEMANDS);
 * the join queries link requests to GUIDs by GUIDS._id and to approvals by REQUEST_ID text.
 */
public final class MailRequestDatabase extends SQLiteOpenHelper {
    public final Context context;

    public static final class GuidPair {
        public final UUID guid;
        public final String name;

        public GuidPair(String name, UUID guid) {
            this.guid = guid;
            this.name = name;
        }
    }

    /**
     * Pair of counts taken from a request row's CONFIREMED_NUMBER and NUMBER_OF_LINKS columns, as
     * built by readLinkCounts.
     */
    public static final class LinkCount {
        public final int confirmedNumber;
        public final int numberOfLinks;

        public LinkCount(int confirmedNumber, int numberOfLinks) {
            this.confirmedNumber = confirmedNumber;
            this.numberOfLinks = numberOfLinks;
        }
    }

    public static final class GuidHolder {
        public final UUID guid;
        public final String name;

        public GuidHolder(String name, UUID guid) {
            this.guid = guid;
            this.name = name;
        }

        /**
         * One DEMANDS row as built by loadDemands; status is mutable, starts at 0 and has no
         * column in the table, so it is lost when records are reloaded.
         */
        public static final class DemandRecord {
            public final byte[] demandId;
            public final String personalId;
            public final String networkId;
            public final String encryptedId;
            public final String clientName;
            public int status;

            public DemandRecord(byte[] demandId, String personalId, String networkId, String encryptedId, String clientName) {
                this.demandId = demandId;
                this.personalId = nullIfZeroId(personalId);
                this.networkId = nullIfZeroId(networkId);
                this.encryptedId = nullIfZeroId(encryptedId);
                this.clientName = clientName;
                this.status = 0;
            }

            // An id made only of zeros counts as absent.
            public static String nullIfZeroId(String s) {
                // A value counts as an all-zero id when every character is a zero, whatever its
                // length, so "000" becomes null while "0012" is kept.
                return s == null ? null :
                        s.matches("0*")
                                ? null
                                : s;
            }
        }
    }

    /**
     * One row of the request/GUID/approval join: id is MAIL_REQUESTS._id and piu comes from
     * APPROOVS, so a request with two pending approval rows yields two records sharing requestId
     * and id.
     */
    public static final class RequestRecord {
        public final String requestId;
        public final String guidName;
        public final String customerEmail;
        public final long id;
        public final long ttl;
        public final int numberOfLinks;
        public final int confirmedNumber;
        public final String piu;

        public RequestRecord(String requestId, String guidName, String customerEmail, long id, long ttl, int numberOfLinks, int confirmedNumber, String piu) {
            this.requestId = requestId;
            this.guidName = guidName;
            this.customerEmail = customerEmail;
            this.id = id;
            this.ttl = ttl;
            this.numberOfLinks = numberOfLinks;
            this.confirmedNumber = confirmedNumber;
            this.piu = piu;
        }
    }

    /**
     * Looks up the column indices once, on the first row, and reuses them for every row; an empty
     * cursor gives an empty list. The cursor is closed here, so the caller must not read from it
     * afterwards.
     */
    public static LinkedList<RequestRecord> readRequests(Cursor query) {
        final LinkedList<RequestRecord> entries = new LinkedList<>();
        if (query.moveToFirst()) {
            final int index0 = query.getColumnIndex("_id");
            final int index1 = query.getColumnIndex("REQUEST_ID");
            final int index2 = query.getColumnIndex("GUID_NAME");
            final int index3 = query.getColumnIndex("PIU");
            final int index4 = query.getColumnIndex("CUSTOMER_EMAIL");
            final int index5 = query.getColumnIndex("CONFIREMED_NUMBER");
            final int index6 = query.getColumnIndex("NUMBER_OF_LINKS");
            final int index7 = query.getColumnIndex("TTL");
            do {
                // Arguments follow the constructor's order rather than the index order: index0
                // (_id) becomes id, index7 (TTL) becomes ttl, index6 becomes numberOfLinks and
                // index5 becomes confirmedNumber.
                final RequestRecord entry = new RequestRecord(
                        query.getString(index1),
                        query.getString(index2),
                        query.getString(index4),
                        query.getLong(index0),
                        query.getLong(index7),
                        query.getInt(index6),
                        query.getInt(index5),
                        query.getString(index3)
                );
                entries.add(entry);
            } while (query.moveToNext());
        }
        query.close();
        return entries;
    }


    /**
     * Reads the current row before the first moveToNext, so the cursor must already be positioned
     * on a row; the loop then appends one LinkCount per row until the end. The cursor is left open
     * for the caller to close.
     */
    public static LinkedList<LinkCount> readLinkCounts(Cursor query) {
        final LinkedList<LinkCount> entries = new LinkedList<>();
        do {
            final int index5 = query.getColumnIndex("CONFIREMED_NUMBER");
            final int index6 = query.getColumnIndex("NUMBER_OF_LINKS");
            query.getString(query.getColumnIndex("REQUEST_ID"));
            query.getLong(query.getColumnIndex("GUID_ID"));
            query.getString(query.getColumnIndex("CUSTOMER_EMAIL"));
            final LinkCount entry = new LinkCount(
                    query.getInt(index5),
                    query.getInt(index6)
            );
            entries.add(entry);
        } while (query.moveToNext());
        return entries;
    }

    /**
     * Version 3 is what SQLiteOpenHelper compares with the version stored in the file: a new file
     * goes through onCreate, and a file at a lower version goes through onUpgrade with newVersion
     * 3.
     */
    public MailRequestDatabase(Context context) {
        super(context, "MAIL_REQUESTS, GUIDS, APPROOVS", null, 3);
        this.context = context;
    }

    /**
     * Creates all four tables at the current schema, including DEMANDS, so a fresh database never
     * passes through onUpgrade.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE MAIL_REQUESTS ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "REQUEST_ID TEXT, \n" +
                "GUID_ID INTEGER, \n" +
                "CUSTOMER_EMAIL TEXT, \n" +
                "NUMBER_OF_LINKS INTEGER, \n" +
                "CONFIREMED_NUMBER INTEGER, \n" +
                "TTL INTEGER " +
                ");");
        db.execSQL("CREATE TABLE GUIDS ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "GUID_NAME TEXT, \n" +
                "GUID TEXT " +
                ");");
        db.execSQL("CREATE TABLE APPROOVS ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "REQUEST_ID TEXT, \n" +
                "PIU_STATUS INTEGER, \n" +
                "PIU TEXT " +
                ");");
        db.execSQL("CREATE TABLE DEMANDS ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "DEMAND_ID BLOB, \n" +
                "PERSONAL_ID_COLUMN Text, \n" +
                "NETWORK_ID_COLUMN Text, \n" +
                "ENCRYPTED_ID_COLUMN Text, \n" +
                "CLIENT_NAME TEXT " +
                ");");
    }

    /**
     * The branch is chosen by newVersion alone and oldVersion is ignored. With the version this
     * constructor passes, an upgrade from 1 or from 2 both end by recreating DEMANDS. The other
     * three tables are left as they are.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2) {
            db.execSQL("CREATE TABLE DEMANDS ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "DEMAND_ID BLOB, \n" +
                    "PERSONAL_ID_COLUMN Text, \n" +
                    "NETWORK_ID_COLUMN Text, \n" +
                    "ENCRYPTED_ID_COLUMN Text, \n" +
                    "CLIENT_NAME TEXT " +
                    ");");
        }
        if (newVersion == 3) {
            // IF EXISTS lets this step run whether or not the older file already has a DEMANDS
            // table; any stored demands are discarded and the table starts empty.
            db.execSQL("DROP TABLE IF EXISTS DEMANDS");
            db.execSQL("CREATE TABLE DEMANDS ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "DEMAND_ID BLOB, \n" +
                    "PERSONAL_ID_COLUMN Text, \n" +
                    "NETWORK_ID_COLUMN Text, \n" +
                    "ENCRYPTED_ID_COLUMN Text, \n" +
                    "CLIENT_NAME TEXT " +
                    ");");
        }
    }

    /**
     * Both accessors are synchronized on the helper, so two threads cannot open the underlying
     * database at the same moment through them.
     */
    public final synchronized SQLiteDatabase readableDb() {
        return getReadableDatabase();
    }

    public final synchronized SQLiteDatabase writableDb() {
        return getWritableDatabase();
    }

    /**
     * For each record, sets PIU_STATUS to 1 on the APPROOVS rows matching both its requestId and
     * its piu. Those rows then fail the PIU_STATUS = 0 filter in countConfirmable and
     * getRequestsForGuid. Each update is a separate statement with no enclosing transaction, and
     * an empty list changes nothing.
     */
    public final void markApproved(LinkedList<RequestRecord> records) {
        for (RequestRecord record : records) {
            ContentValues data = new ContentValues();
            data.put("PIU_STATUS", 1);
            writableDb().update(
                    "APPROOVS",
                    data,
                    "REQUEST_ID = ? and PIU = ?",
                    new String[]{
                            record.requestId, record.piu
                    }
            );
        }
    }

    /**
     * Overrides the helper's close by closing the handle returned by each of the two accessors in
     * turn.
     */
    @Override
    public final void close() {
        getReadableDatabase().close();
        getWritableDatabase().close();
    }



    /**
     * The UUID is stored in its toString form, the same text that findGuidId and the join filters
     * compare against. GUIDS has no unique constraint, so inserting one UUID twice creates two
     * rows.
     */
    public final void insertGuid(String name, UUID guid) {
        ContentValues values = new ContentValues();
        values.put("GUID", guid.toString());
        values.put("GUID_NAME", name);
        writableDb().insert("GUIDS", null, values);
    }

    /**
     * A new mail request starts with no confirmed links.
     */
    public final void insertRequest(String requestId, long guidId, String customerEmail, int numberOfLinks, long ttl) {
        ContentValues values = new ContentValues();
        values.put("REQUEST_ID", requestId);
        // guidId is expected to be a GUIDS._id such as findGuidId returns. Its -1 for an unknown
        // GUID would be stored as is, and such a row never matches the join, because AUTOINCREMENT
        // ids start at 1.
        values.put("GUID_ID", guidId);
        values.put("CUSTOMER_EMAIL", customerEmail);
        values.put("NUMBER_OF_LINKS", numberOfLinks);
        values.put("CONFIREMED_NUMBER", 0);
        values.put("TTL", ttl);
        writableDb().insert("MAIL_REQUESTS", null, values);
    }




    /**
     * Walks every APPROOVS row and writes PIU_STATUS 0 to it by _id, one update per row.
     * Afterwards every approval is pending again for the join queries. The finally block closes
     * the read cursor even if an update throws.
     */
    public final void resetApprovals() {
        ContentValues data;
        Cursor query = readableDb().query(
                "APPROOVS",
                null,
                null,
                null,
                null,
                null,
                null
        );
        try {
            if (query.moveToFirst()) {
                do {
                    data = new ContentValues();
                    data.put("PIU_STATUS",0);
                    writableDb().update(
                            "APPROOVS",
                            data,
                            "_id = ?",
                            new String[]{
                                    String.valueOf(query.getLong(query.getColumnIndex("_id")))
                            }
                    );
                } while (query.moveToNext());
            }
        } finally {
            query.close();
        }
    }

    /**
     * Deletes every approval row that matches both piu and req. A request keeps its MAIL_REQUESTS
     * row while any approval for it remains.
     */
    public final void deleteApproval(String piu, String req) {
        writableDb().delete(
                "APPROOVS",
                "PIU=? and REQUEST_ID =?",
                new String[]{
                        piu, req
                }
        );
        // The mail request itself goes once no approval refers to it any more.
        Cursor query = readableDb().query(
                "APPROOVS",
                null,
                "REQUEST_ID = ?",
                new String[]{
                        req
                },
                null,
                null,
                null
        );
        try {
            // Any remaining approval makes the method return at once, and finally still closes the
            // cursor. Example: a request with approvals A and B keeps its row when A is deleted,
            // because B is found; deleting B then reaches the MAIL_REQUESTS delete below.
            if (query.moveToFirst()) {
                do {
                    return;
                } while (query.moveToNext());
            }
        } finally {
            query.close();
        }
        writableDb().delete(
                "MAIL_REQUESTS",
                "REQUEST_ID =?",
                new String[]{
                        req
                }
        );
    }

    /**
     * Returns the _id of the first GUIDS row whose text equals the UUID, or -1 when there is none;
     * the cursor is closed in finally before either value is returned.
     */
    public final long findGuidId(UUID guid) {
        Cursor query = readableDb().query(
                "GUIDS",
                new String[]{"_id"},
                "GUID=?",
                new String[]{guid.toString()},
                null,
                null,
                null
        );
        try {
            if (query.moveToFirst()) {
                return query.getLong(0);
            }
        } finally {
            query.close();
        }
        return -1;
    }

    /**
     * Loads every DEMANDS row in query order. SQL NULL ids stay null before DemandRecord runs
     * nullIfZeroId on them, and DEMAND_ID is returned as the raw stored bytes.
     */
    public final LinkedList<GuidHolder.DemandRecord> loadDemands() {
        LinkedList<GuidHolder.DemandRecord> result = new LinkedList<>();
        Cursor query = readableDb().query(
                "DEMANDS",
                null,
                null,
                null,
                null,
                null,
                null
        );
        try {
            if (query.moveToFirst()) {
                do {
                    int indexId = query.getColumnIndex("DEMAND_ID");
                    int indexPers = query.getColumnIndex("PERSONAL_ID_COLUMN");
                    int indexNet = query.getColumnIndex("NETWORK_ID_COLUMN");
                    int indexEnc = query.getColumnIndex("ENCRYPTED_ID_COLUMN");
                    int indexName = query.getColumnIndex("CLIENT_NAME");

                    byte[] id = query.getBlob(indexId);
                    String pers = query.isNull(indexPers) ? null : query.getString(indexPers);
                    String net = query.isNull(indexNet) ? null : query.getString(indexNet);
                    String enc = query.isNull(indexEnc) ? null : query.getString(indexEnc);
                    String name = query.getString(indexName);
                    GuidHolder.DemandRecord rec = new GuidHolder.DemandRecord(id, pers, net, enc, name);
                    result.add(rec);
                } while (query.moveToNext());
            }
        } finally {
            query.close();
        }
        return result;
    }


    /**
     * Runs the same join and filter as getRequestsForGuid but only returns the row count, which
     * counts pending approval rows, not distinct requests: one request with two status-0 approvals
     * adds 2. The link condition keeps a request with 3 links and 3 confirmed, and drops one with
     * 2 links and 3 confirmed.
     */
    public final int countConfirmable(UUID guid) {
        Cursor query = readableDb().query(
                "MAIL_REQUESTS, GUIDS, APPROOVS",
                new String[]{
                        "MAIL_REQUESTS._id",
                        "MAIL_REQUESTS.REQUEST_ID",
                        "GUIDS.GUID_NAME",
                        "APPROOVS.PIU",
                        "MAIL_REQUESTS.CUSTOMER_EMAIL",
                        "MAIL_REQUESTS.CONFIREMED_NUMBER",
                        "MAIL_REQUESTS.NUMBER_OF_LINKS",
                        "MAIL_REQUESTS.TTL"
                },

                "MAIL_REQUESTS.GUID_ID = GUIDS._id and " +
                        "MAIL_REQUESTS.NUMBER_OF_LINKS >= MAIL_REQUESTS.CONFIREMED_NUMBER and " +
                        "APPROOVS.REQUEST_ID = MAIL_REQUESTS.REQUEST_ID and " +
                        "APPROOVS.PIU_STATUS = 0 and " +
                        "GUIDS.GUID = '" + guid.toString() + "';",
                null,
                null,
                null,
                null
        );
        try {
            return query.getCount();
        } finally {
            query.close();
        }
    }

    /**
     * Returns one RequestRecord per pending approval row of the given GUID's requests, using the
     * same join as countConfirmable. readRequests maps the columns and closes the cursor, and the
     * finally block here closes it as well.
     */
    public final LinkedList<RequestRecord> getRequestsForGuid(UUID guid) {
        Cursor query = readableDb().query(
                "MAIL_REQUESTS, GUIDS, APPROOVS",
                new String[]{
                        "MAIL_REQUESTS._id",
                        "MAIL_REQUESTS.REQUEST_ID",
                        "GUIDS.GUID_NAME",
                        "APPROOVS.PIU",
                        "MAIL_REQUESTS.CUSTOMER_EMAIL",
                        "MAIL_REQUESTS.CONFIREMED_NUMBER",
                        "MAIL_REQUESTS.NUMBER_OF_LINKS",
                        "MAIL_REQUESTS.TTL"
                },

                "MAIL_REQUESTS.GUID_ID = GUIDS._id and " +
                        "MAIL_REQUESTS.NUMBER_OF_LINKS >= MAIL_REQUESTS.CONFIREMED_NUMBER and " +
                        "APPROOVS.REQUEST_ID = MAIL_REQUESTS.REQUEST_ID and " +
                        "APPROOVS.PIU_STATUS = 0 and " +
                        "GUIDS.GUID = '" + guid.toString() + "';",
                null,
                null,
                null,
                null
        );
        try {
            return readRequests(query);
        } finally {
            query.close();
        }
    }


}
