/*
 * Reads one region's bytes in two asynchronous steps. request reads an index entry into buffer, at
 * a position computed from index. The loader then calls onSelect, which decodes a start and end
 * offset from that entry and reads the bytes between them into data. state is 1 or 2 while a step
 * is pending, 0 when idle, and 400 after a read returns no bytes. listener gets 0 on success or
 * when already loaded, and -1 on failure.
 */
package unnamed;

public final class ChunkLoader extends BufferedChunk
	implements SelectionListener
{
	private FileLoader loader;
	private BinarySearcher listener;
	private TileMapReader config;
	private int state;
	private int minSize;
	private BitStream buffer;
	private int length;

	public ChunkLoader(FileLoader loader, BinarySearcher listener, TileMapReader config)
	{
		this.buffer = new BitStream(config.width * 2 / 8);
		this.loader = loader;
		allocate(config.version + 1);
		this.minSize = (config.version + 1);
		this.listener = listener;
		this.config = config;
		this.state = 0;
	}

	private void allocate(int capacity)
	{
		this.data = new byte[capacity];
		this.capacity = capacity;
	}

	private int offsetFor(int regionX)
	{
		int bytesPerRegion = this.config.width / 8;
		int baseOffset = this.config.height;
		// Example: width 64 and height 100 give 8 bytes per region, so region 3 starts at 3*8+100
		// = 124.
		return regionX * bytesPerRegion + baseOffset;
	}

	public final boolean request()
	{
		if (this.loaded)
		{
			this.listener.onResult(0);
			return false;
		}
		// This reports -1 and issues no request.
		if (this.state == 400)
		{
			System.out.println("[SFDFI]: In PERMANENT_ERROR state");
			this.listener.onResult(-1);
			return false;
		}
		if (this.capacity < this.minSize) {
			allocate(this.minSize + 1);
		}
		this.state = 1;
		this.loader.readFrom(this.buffer.data, this.buffer.getLength(), this, this.offsetFor(this.index));
		return true;
	}

	public final void onSelect(int bytesRead){
		if (bytesRead <= 0){
			this.state = 400;
			this.listener.onResult(-1);
			return;
		}
		if (this.state == 1){
			this.state = 2;
			this.buffer.reset();
			this.offset = (int)this.buffer.readUnsignedInt();
			// Example: entries 120 and 180 give offset 120 and a length of 60 bytes.
			this.length = ((int)this.buffer.readUnsignedInt() - this.offset);
			for (int i = 0; i < this.data.length; i++) {
				this.data[i] = 0;
			}
			this.loader.readFrom(this.data, this.length, this, this.config.spawnX + this.offset);
			return;
		}
		if (this.state == 2){
			this.loaded = true;
			this.state = 0;
			this.listener.onResult(0);
		}
	}

	public final void reset(int regionX){
		if (this.index != regionX){
			this.index = regionX;
			this.offset = Integer.MAX_VALUE;
			this.loaded = false;
		}
	}
}
