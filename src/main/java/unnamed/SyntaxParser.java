/*
 * Loads an audio syntax resource named after the language code and builds an AudioSyntax from it.
 * The binary layout is a fixed text header, a zero-terminated byte list that is skipped, a string
 * table, then a count of rules. Each rule is a name followed by typed nodes and ends with a type-0
 * terminator that carries the duration. Each node becomes a ValueHolder whose indexes are
 * range-checked against the nodes read so far for that rule. Malformed values throw IOException,
 * and a stream that was opened is closed in the finally block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SyntaxParser
{

    public static AudioSyntax parse(NavigationSettings settings)
        throws IOException
    {
        InputStream input = null;
        try
        {
            // For example, a language code "en" opens the resource /en.syn.
            input = ResourceLoader.openResource((new StringBuffer()).append("/").append(settings.language.code).append(".syn").toString());
            return new SyntaxParser(input).readSyntax();
        }
        finally
        {
            if(input != null)
                try
                {
                    input.close();
                }
                catch(IOException ex) { }
        }
    }

    private SyntaxParser(InputStream input)
    {
        this.input = input;
    }

    private AudioSyntax readSyntax()
        throws IOException
    {
        readHeader();
        String stringTable[];
        // Bytes are read and thrown away until a zero byte.
        for(int samples = readByte(); samples != 0; samples = readByte()) ;
        stringTable = readStrings();
        SyntaxRule events[] = new SyntaxRule[readShort()];
        for(int e = 0; e < events.length; e++)
        {
            String event = readString();
            Vector nodeList = new Vector();
            // maxStep restarts at zero for each rule, so checkIndex allows only -3 up to one less
            // than the number of nodes already read. While the third node is read, maxStep is 2,
            // so indexes -3 to 1 pass.
            maxStep = 0;
            boolean seenEnd = false;
            int duration = 0;
            int eventType;
            do
            {
                eventType = readByte();
                ValueHolder node = null;
                switch(eventType)
                {
                default:
                    throw new IOException();

                case 0:
                    if(seenEnd)
                        throw new IOException();
                    seenEnd = true;
                    // Type 0 ends the node list, and its count becomes the rule's duration,
                    // checked like an index.
                    duration = readCount();
                    break;

                case 1:
                    node = readPhrase(stringTable);
                    break;

                case 2:
                    node = readDistancePhrase();
                    break;

                case 3:
                    node = readCondition();
                    break;

                case 4:
                    node = readSequence();
                    break;

                case 5:
                    node = readNumberPhrase();
                    break;
                }
                if(eventType != 0)
                {
                    nodeList.addElement(node);
                    maxStep = nodeList.size();
                }
            } while(eventType != 0);
            // After the loop, maxStep equals the node count, so the array fits the list exactly.
            ValueHolder nodes[] = new ValueHolder[maxStep];
            nodeList.copyInto(nodes);
            events[e] = new SyntaxRule(nodes, duration, event);
        }

        return new AudioSyntax(stringTable, events);
    }

    /**
     * Compares the first HEADER_LENGTH bytes with the fixed signature. A short read leaves zero
     * bytes in the buffer, so the comparison fails.
     */
    private void readHeader()
        throws IOException
    {
        byte headerBuf[] = new byte[HEADER_LENGTH];
        input.read(headerBuf);
        if(!new String(headerBuf).equals("WF_AUDIO_SYNTAX: 1\n"))
            throw new IOException();
        else
            return;
    }

    /**
     * Each table entry is stored as two length-prefixed strings; the first is skipped and only the
     * second is kept.
     */
    private String[] readStrings()
        throws IOException
    {
        String strings[] = new String[readShort()];
        for(int i = 0; i < strings.length; i++)
        {
            skipString();
            strings[i] = readString();
        }

        return strings;
    }

    private int readCount()
        throws IOException
    {
        int count = readShort();
        checkIndex(count);
        return count;
    }

    /**
     * The string reference must be -3 or a valid table position; any other value is rejected.
     */
    private ValueHolder readPhrase(String strings[])
        throws IOException
    {
        int idx = readShort();
        int ref = readShort();
        checkIndex(idx);
        if(ref != -3 && (ref < 0 || ref >= strings.length))
            throw new IOException();
        ValueHolder node = new ValueHolder(1, idx);
        node.setClip(ref);
        return node;
    }

    private ValueHolder readDistancePhrase()
        throws IOException
    {
        int idx = readShort();
        int val = readShort();
        checkIndex(idx);
        ValueHolder node = new ValueHolder(2, idx);
        node.setDistancePrefix(val);
        return node;
    }

    private ValueHolder readCondition()
        throws IOException
    {
        // The order is variable byte, comparison byte, 16-bit operand, target index, else index,
        // and both indexes must pass checkIndex.
        int val1 = readByte();
        int val2 = readByte();
        int val3 = readShort();
        int idx1 = readShort();
        int idx2 = readShort();
        checkIndex(idx2);
        checkIndex(idx1);
        ValueHolder node = new ValueHolder(3, idx1);
        node.setVariable(val1);
        node.setComparison(val2);
        node.setOperand(val3);
        node.setElseNode(idx2);
        return node;
    }

    private ValueHolder readSequence()
        throws IOException
    {
        int idx1 = readShort();
        int idx2 = readShort();
        checkIndex(idx2);
        checkIndex(idx1);
        ValueHolder node = new ValueHolder(4, idx1);
        node.setNextNode(idx2);
        return node;
    }

    private ValueHolder readNumberPhrase()
        throws IOException
    {
        int idx = readShort();
        int id = readByte();
        checkIndex(idx);
        ValueHolder node = new ValueHolder(5, idx);
        node.setTypePrefix(id);
        return node;
    }

    /**
     * Sign-extends the byte, so 200 becomes -56. An end-of-stream -1 passes through unchanged.
     */
    private int readByte()
        throws IOException
    {
        int val = input.read();
        if(val > 127)
            val |= 0xffffff00;
        return val;
    }

    /**
     * Reads a little-endian signed 16-bit value. Bytes 0x34 then 0x12 give 0x1234, and 0xFF, 0xFF
     * give -1 after sign extension.
     */
    private int readShort()
        throws IOException
    {
        int lo = input.read();
        int hi = input.read();
        int data = (hi << 8) + lo;
        if(data > 32767)
            data |= 0xffff0000;
        return data;
    }

    private String readString()
        throws IOException
    {
        byte stringBuf[] = new byte[readByte()];
        input.read(stringBuf, 0, stringBuf.length);
        // The bytes are decoded with the platform's default charset.
        return new String(stringBuf);
    }

    private void skipString()
        throws IOException
    {
        int length = readByte();
        input.skip(length);
    }

    private void checkIndex(int i)
        throws IOException
    {
        if(i < -3 || i >= maxStep)
            throw new IOException();
        else
            return;
    }

    private InputStream input;
    private int maxStep;
    private static final int HEADER_LENGTH = "WF_AUDIO_SYNTAX: 1\n".length();

}
