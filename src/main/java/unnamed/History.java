/*
 * A back/forward list of strings with a cursor. push adds after the cursor and drops any forward
 * entries, or wipes the list first when recording is off. back and forward move the cursor and
 * return the entry it lands on.
 */
package unnamed;

import java.util.Vector;

public final class History
{
	public boolean recording;
	private Vector entries;
	/**
	 * -1 means empty; otherwise this is the index of the current entry.
	 */
	private int position = -1;

	public History()
	{
		entries = null;
        entries = new Vector();
		recording = true;
	}

	public final void push(String s)
	{
		if(s == null)
			return;
		// Pushing the current entry again does nothing.
		if(s.equals(current()))
			return;
		// With recording off, the list is reset so it holds only the new entry.
		if(!recording)
			clear();
		else
		if(hasForward())
		{
			// i is never advanced: each removal shifts the next entry down to i, until the list
			// ends at position.
			for(int i = position + 1; i < entries.size();)
				entries.removeElementAt(i);

		}
		entries.addElement(s);
		position++;
	}

	public final String forward()
	{
		if(hasForward())
		{
			position++;
			return (String)entries.elementAt(position);
		} else
		{
			return null;
		}
	}

	public final String back()
	{
		if(hasBack())
		{
			position--;
			return (String)entries.elementAt(position);
		} else
		{
			return null;
		}
	}

	public final String current()
	{
		if(position >= 0)
			return (String)entries.elementAt(position);
		else
			return null;
	}

	public final boolean hasForward()
	{
		if(position + 1 < entries.size())
			return true;
		else
			return false;
	}

	public final boolean hasBack()
	{
		// Position 0 has no earlier entry, so a one-entry history cannot go back.
		if(position > 0)
			return true;
		else
			return false;
	}

	public final void clear()
	{
		position = -1;
		entries.setSize(0);
	}
}
