package app.mailrequest;

/**
 * Entries are reached by iterating. save and load persist the whole set.
 */
public interface AccessCollection extends Iterable<AccessEntry>
{
 AccessEntry findById(String id);

 void add(AccessEntry codeEntry);

 int count();

 int getIndex();

 boolean contains(String credId);

 void remove(String credId);

 AccessEntry createRelay(AccessEntry.AccessEntryKey entry);

 int capacity();

 void clear();

 void save();

 void load();
}
