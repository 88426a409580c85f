package unnamed;

import java.util.Vector;

public final class RouteIndex {

    private Vector entries;

    private IndexEntry[][] index;

    public RouteIndex() {
        entries = new Vector();
    }

    private void clear() {
        entries = new Vector();
    }

    public final void load(BitStream in) {
        clear();

        char len = in.readChar();
        char i = '\u0000';
        while (i < len) {
            IndexEntry item = new IndexEntry();
            item.read(in);
            entries.addElement(item);
            i = (char) (i + 1);
        }
        buildIndex();
    }

    // entries with id 0xFFFFFFFF match every type
    public final int countAtLeast(int minOffset, int type) {
        int count = 0;

        for (int i = entries.size() - 1; i >= 0; i--) {
            IndexEntry item = (IndexEntry) entries.elementAt(i);
            if (item.offset < minOffset) {
                return count;
            }
            if (item.type == type || item.id == 4294967295L) {
                count++;
            }
        }

        return count;
    }

    private IndexEntry findEntry(int desiredCount, int type) {
        int foundCount = -1;
        int idx = entries.size() - 1;
        while (idx >= 0) {
            IndexEntry item = (IndexEntry) entries.elementAt(idx);
            if (item.type != type && item.id != 4294967295L) {
                idx--;
            } else {
                idx--;
                foundCount++;
                if (foundCount == desiredCount) {
                    return item;
                }
            }
        }
        return null;
    }

    private void buildIndex() {
        if (entries.size() == 0) {
            return;
        }
        index = new IndexEntry[((IndexEntry) (this.entries.lastElement())).type + 1][]; 

        for (int idx = 0; idx < index.length; idx++) {

            int cnt = countAtLeast(0, idx);
            IndexEntry[] entriesOfType = new IndexEntry[cnt];
            for (int i = 0; i < cnt; i++) {
                entriesOfType[i] = findEntry(i, idx);
            }
            index[idx] = entriesOfType;

        };
    }

    public final IndexEntry getEntry(int idx, int type) {
        return this.index[type][idx];
    }
}
