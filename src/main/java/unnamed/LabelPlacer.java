/*
 * Collects layout nodes for one group into 16 buckets keyed by the node's count, then places their
 * text labels on screen without overlap. applyItems runs per slot in two passes. The first files
 * the response's nodes under that slot and sets its held bit. The resolve pass fills each node's
 * label from the response's index and name tables. placeLabels then builds a screen box for each
 * labelled node and skips repeats, off-screen boxes and overlaps; labels laid along a segment are
 * rendered into a rotated ARGB pixel array by blendGlyph. Results pile up in placedLabels until
 * clearPlaced empties them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class LabelPlacer
{
    public int maxLevel;
    public int groupId;
    public int slot;
    /**
     * Bits set or cleared one at a time by setFlag; resetPressed copies the held slots into it.
     */
    private int pressedMask = 0;
    /**
     * -1 means no active slots; isActive and isActiveBit report false while it is negative.
     */
    public int activeMask = -1;
    /**
     * One bit per slot whose items the first pass of applyItems has ingested.
     */
    private int heldMask = 0;
    /**
     * One bit per slot whose labels the resolve pass has filled in.
     */
    public int resolvedMask = 0;
    public String label;
    /**
     * Indexed by node.count, so every ingested node's count must lie in 0 to 15 or the lookup
     * throws.
     */
    private Vector[] buckets;
    /**
     * Receive time per slot; 0 means nothing received, and isExpired skips those entries.
     */
    private long[] times;
    /**
     * Per-slot sort key; sortBuckets reads it through each node's slot index.
     */
    private long[] values;
    /**
     * Each entry is an Object[3]: the label text or a rotated pixel array, the box {left, right,
     * top, bottom}, and {kind, x, y} for drawing.
     */
    public Vector placedLabels = new Vector();
    /**
     * Keyed by label text, so a text already placed is not placed again in the same pass.
     */
    private Hashtable placedKeys = new Hashtable();
    /**
     * Set when placeLabels finishes; until clearPlaced resets it, later calls return at once
     * without placing anything.
     */
    private boolean full = false;

    public LabelPlacer(int groupId, int slot, int firstIgnored, int secondIgnored, String label, int maxLevel, int slotCount)
    {
        this.groupId = groupId;
        this.slot = slot;
        this.buckets = new Vector[16];

        // Each bucket starts with room for 30 nodes.
        for(int i = 0; i < this.buckets.length; ++i)
            this.buckets[i] = new Vector(30);

        this.clearPlaced();
        this.label = label;
        this.maxLevel = maxLevel;
        this.times = new long[slotCount];
        this.values = new long[slotCount];
    }

    /**
     * Active when every held bit matches the active mask in the low maxLevel bits, ignoring bit 0;
     * the shift moves those bits to the top so the rest drop out. With maxLevel 3, held 0b110 and
     * active 0b111, the XOR is 0b001, clearing bit 0 gives 0, so the placer is active; held 0b010
     * gives 0b100, which shifting left 29 keeps, so it is not.
     */
    public final boolean isActive()
    {
        if (this.activeMask >= 0 && ((this.heldMask ^ this.activeMask) & ~1) << 32 - this.maxLevel == 0)
            return true;
        return false;
    }

    public final void setValue(int index, long value)
    {
        this.values[index] = value;
    }

    public final long getValue(int index)
    {
        return this.values[index];
    }

    public final boolean isExpired(int timeoutMinutes)
    {
        if (timeoutMinutes == 0)
            return false;

        // A timeout of 5 gives 300000 ms, so any slot received more than five minutes ago counts
        // as expired; zero disables the check.
        for(int i = 0; i < this.times.length; ++i)
            if (this.times[i] != 0L && (System.currentTimeMillis() - this.times[i]) > timeoutMinutes * 60000)
                return true;

        return false;
    }

   /**
   * Apply response items into this placer's buckets.
   * @param response the response holding the items or the label table
   * @param slotIndex slot whose bit is set in the held or resolved mask
   * @param resolvePhase true = second pass (resolve labels)
   */
    public final void applyItems(Response response, int slotIndex, boolean resolvePhase)
    {
        if (!resolvePhase)
        {
            // First pass: ingest items into buckets
            if (slotIndex < this.times.length)
            {
                // A slot beyond the times array records no time, but its held bit is still set
                // below.
                this.times[slotIndex] = response.received;
            }

            this.heldMask |= 1 << slotIndex;

            Vector items = response.items;

            for (int i = 0; i < items.size(); ++i)
            {
                LayoutNode node = (LayoutNode)items.elementAt(i);
                // The node's length field is reused to hold its slot, which the resolve pass and
                // sortBuckets read back.
                node.length = slotIndex;

                Vector bucket = this.buckets[node.count];
                bucket.addElement(node);
            }

            // Sorting happens only once the held bits satisfy isActive, and only for group 0, a
            // slot below maxLevel and a response info count of at most 1.
            if (this.isActive() && slotIndex < this.maxLevel &&
                    this.groupId == 0 && response.info.count <= 1)
                this.sortBuckets();

            return;
        }

        // Second pass: resolve labels
        int[] indexes = response.indexes;
        String[] names = response.names;
        this.resolvedMask |= 1 << slotIndex;

        for (int bucketIdx = 0; bucketIdx < this.buckets.length; ++bucketIdx)
        {
            Vector bucket = this.buckets[bucketIdx];
            // The bucket is locked while its labels are rewritten, with its size taken once at the
            // start of the loop.
            synchronized(bucket)
                {
                    for (int i = 0, size = bucket.size(); i < size; ++i)
                    {
                        LayoutNode node = (LayoutNode)bucket.elementAt(i);

                        if (node.length != slotIndex)
                            continue;

                        int resolvedIndex;

                        // An index outside the table, like any negative entry in it, leaves the
                        // node with a null label, so placeLabels skips it.
                        try
                        {
                            resolvedIndex = indexes[node.index];
                        }
                        catch(ArrayIndexOutOfBoundsException e)
                        {
                            resolvedIndex = -1;
                        }
                        if (resolvedIndex > -1)
                        {
                            node.label = names[resolvedIndex];
                            continue;
                        }
                        node.label = null;
                    }
                }
        }
    }

   /**
    * Sort each bucket by value (insertion sort).
    * Returns the number of swaps performed.
    */
    private int sortBuckets()
    {
        // Stable ascending insertion sort: equal keys stop the inner loop, keeping arrival order.
        // With values[0] = 5 and values[1] = 2, bucket [A(slot 0), B(slot 1)] becomes [B, A] after
        // one shift, and 1 is counted.
        int totalAccess = 0;

        for (int bucket = 0; bucket < this.buckets.length; ++bucket)
        {
            Vector bucketVec = this.buckets[bucket];
            int size = bucketVec.size();

            for (int i = 1; i < size; ++i)
            {
                LayoutNode current = (LayoutNode) bucketVec.elementAt(i);
                int j;

                for (j = i; j > 0; --j)
                {
                    LayoutNode prev = (LayoutNode) bucketVec.elementAt(j - 1);
                    long currValue = this.values[current.length];
                    long prevValue = this.values[prev.length];

                    if (currValue >= prevValue)
                        break;

                    ++totalAccess;
                    bucketVec.setElementAt(prev, j);
                }
                bucketVec.setElementAt(current, j);
            }
        }

        return totalAccess;
    }

    public final void setFlag(int bitIndex, boolean enabled)
    {
        if (enabled)
        {
            this.pressedMask |= 1 << bitIndex;
            return;
        }
        
        this.pressedMask &= ~(1 << bitIndex);
    }

    public final void resetPressed()
    {
        this.pressedMask = this.heldMask;
    }

    public final boolean isHeld(int bitIndex)
    {
        if((this.heldMask & 1 << bitIndex) > 0)
            return true;
        return false;
    }

    public final boolean isPressed(int bitIndex)
    {
        if((this.pressedMask & 1 << bitIndex) > 0)
            return true;
        return false;
    }

    public final Vector getBucket(int index)
    {
        return this.buckets[index];
    }

    public final boolean isActiveBit(int bitIndex)
    {
        if(this.activeMask == -1)
            return false;

        if((this.activeMask & 1 << bitIndex) > 0)
            return true;

        return false;
    }

    public final void clearPlaced()
    {
        this.full = false;
        this.placedKeys.clear();
        this.placedLabels.removeAllElements();
    }

    private boolean hasPlaced(String label)
    {
        return this.placedKeys.containsKey(label);
    }

   /**
    * Place labels on the rendered layout.
    * @param preRender true = skip labels that need a rotated image
    * @param dimensions visible area with halfWidth/halfHeight
    * @return true if labels were already placed or any label was placed now
    */
    public final boolean placeLabels(boolean preRender, LayoutHelper dimensions)
    {
        // A finished pass is not redone; callers must call clearPlaced to place labels again.
        if (this.full)
            return true;

        boolean placed = false;

        // Only buckets 0 to 14 are walked here, so nodes in bucket 15 get no label.
        for (int bucketIdx = 0; bucketIdx < 15; ++bucketIdx)
        {
            Vector bucket = this.buckets[bucketIdx];

            for (int i = 0; i < bucket.size(); ++i)
            {
                LayoutNode node = (LayoutNode) bucket.elementAt(i);
                String label = node.label;
                int[] coords = node.values;

                if (label == null)
                    continue;
                
                if (coords == null)
                    continue;
                
                if (coords.length < 6)
                    continue;
                
                // All four coordinates 2 to 5 being zero counts as having no position.
                if (coords[2] == 0 && coords[3] == 0 && coords[4] == 0 && coords[5] == 0)
                    continue;
                
                if (this.hasPlaced(label))
                    continue;

                Object[] placement = new Object[3];
                placement[0] = label;
                float segmentLength = -1.0f;

                int textWidth;
                int textHeight;
                switch(node.type)
                {

                    // Box anchored at its top-left corner (coords[1], coords[2]), sized by the
                    // bold font; kind 1 is drawn from that corner.
                    case -3:
                        placement[1] = new int[] {
                                coords[1],
                                coords[1] + (textWidth = GeometryMath.boldFont.stringWidth((String)placement[0])),
                                coords[2],
                                coords[2] + (textHeight = GeometryMath.boldFontHeight) };
                        placement[2] = new int[] {
                                1,
                                coords[1],
                                coords[2]
                        };
                        break;

                    // Box centred on (coords[1], coords[2]): a 40 by 12 label at (100, 50) spans
                    // 80 to 120 and 44 to 56 and is drawn from (80, 44).
                    case -2:
                        placement[1] = new int[] {
                                coords[1] - ((textWidth = GeometryMath.boldFont.stringWidth((String)placement[0])) >> 1),
                                coords[1] + (textWidth >> 1),
                                coords[2] - ((textHeight = GeometryMath.boldFontHeight) >> 1),
                                coords[2] + (textHeight >> 1) };
                        placement[2] = new int[] {
                                1,
                                coords[1] - (textWidth >> 1),
                                coords[2] - (textHeight >> 1)
                        };
                        break;

                    case -1:
                        // Short labels with offset 5 sit upright at the segment's midpoint in a
                        // box padded by 3 pixels. Halving each endpoint before adding keeps the
                        // sum from overflowing.
                        if(node.offset == 5 && node.label.length() < 6)
                        {
                            textWidth = GeometryMath.boldFont.stringWidth((String)placement[0]);
                            textHeight = GeometryMath.boldFontHeight;
                            int midX = (coords[2] >> 1) + (coords[4] >> 1);
                            int midY = (coords[3] >> 1) + (coords[5] >> 1);
                            placement[1] = new int[] {
                                    midX - (textWidth >> 1) - 3,
                                    midX + (textWidth >> 1) + 3,
                                    midY - (textHeight >> 1) - 3,
                                    midY + (textHeight >> 1) + 3 };
                            placement[2] = new int[] {
                                    -2,
                                    midX - (textWidth >> 1),
                                    midY - (textHeight >> 1)
                            };
                            break;
                        }
                        if (preRender)
                            continue;

                        textWidth = GeometryMath.plainFont.stringWidth(node.label);
                        textHeight = GeometryMath.plainFontHeight;

                        // coords[6] is compared as a squared length, so the label fits only if the
                        // segment is at least as long as the text: a 30-pixel label needs
                        // coords[6] of at least 900. This also avoids a square root for rejected
                        // labels.
                        if(coords[6] < textWidth * textWidth)
                            continue;

                        segmentLength = (float)Math.sqrt(coords[6]);

                        // The ratio of text width to segment length scales the segment's dx and dy
                        // down to the text's extent along it.
                        float cosAngle = textWidth / segmentLength;
                        int midX = (coords[2] >> 1) + (coords[4] >> 1);
                        int midY = (coords[3] >> 1) + (coords[5] >> 1);
                        int dx = coords[2] - coords[4];
                        int dy = coords[3] - coords[5];
                        int left = midX - ((int)(cosAngle * dx) >> 1);
                        int right = midX + ((int)(cosAngle * dx) >> 1);
                        int top = midY - ((int)(cosAngle * dy) >> 1);
                        int bottom = midY + ((int)(cosAngle * dy) >> 1);

                        // The box ends can come out reversed. A segment from (0,0) to (60,80) with
                        // a 50-pixel label gives length 100 and ratio 0.5, so dx = -60 scales to
                        // -30, and left = 45 while right = 15; the swap fixes this.
                        if(left > right)
                        {
                            int temp = left;
                            left = right;
                            right = temp;
                        }

                        if(top > bottom)
                        {
                            int temp = top;
                            top = bottom;
                            bottom = temp;
                        }

                        // A 2-pixel margin surrounds the rotated text; kind -1 is drawn around the
                        // midpoint.
                        placement[1] = new int[] { left - 2, right + 2, top - 2, bottom + 2 };
                        placement[2] = new int[] { -1, midX, midY };
                        break;

                    default:
                        continue;
                }

                int[] bounds;
                bounds = (int[])placement[1];

                // Coordinates are centred on the view, which spans -halfWidth to halfWidth and
                // -halfHeight to halfHeight; only boxes wholly outside are dropped, partly visible
                // ones stay.
                if(bounds[0] > dimensions.halfWidth || bounds[1] < -dimensions.halfWidth || bounds[2] > dimensions.halfHeight || bounds[3] < -dimensions.halfHeight)
                    continue;
                
                boolean overlapping = false;

                for(int j = 0; j < this.placedLabels.size(); ++j)
                {
                    int[] existing = (int[])((Object[])this.placedLabels.elementAt(j))[1];

                    // The comparisons are strict, so boxes that only touch along an edge do not
                    // count as overlapping.
                    if(bounds[1] > existing[0] && bounds[0] < existing[1] && bounds[3] > existing[2] && bounds[2] < existing[3])
                    {
                        overlapping = true;
                        break;
                    }
                }

                if (overlapping)
                    continue;

                // A rotated bitmap is built here for the labels laid along their segment above,
                // not for the short offset-5 ones in an upright box.
                if(node.type == -1 && !(node.offset == 5 && node.label.length() < 6) && !preRender)
                {
                    // The two extra pixels leave room for the one-pixel ring drawn around the
                    // text.
                    textWidth += 2;
                    textHeight += 2;
                    Bitmap bitmap = ResourceFactory.getInstance().createImage(textWidth, textHeight);
                    Canvas2 bitmapGraphics2D = bitmap.getGraphics();
                    bitmapGraphics2D.setColor(0);
                    bitmapGraphics2D.fillRect(0, 0, textWidth, textHeight);
                    bitmapGraphics2D.setFont(GeometryMath.plainFont);
                    bitmapGraphics2D.setColor(-1);

                    // Drawing the text at the eight offsets around (1,1) leaves a one-pixel
                    // outline shape; the centre is skipped here and drawn alone later.
                    for(int offsetX = 0; offsetX < 3; ++offsetX)
                        for(int offsetY = 0; offsetY < 3; ++offsetY)
                            if(offsetX != 1 || offsetY != 1)
                                bitmapGraphics2D.drawText((String)placement[0], offsetX, offsetY, 20);

                    // The first two entries hold width and height, the header blendGlyph expects;
                    // the pixels start at index 2.
                    int[] pixels = new int[textWidth * textHeight + 2];
                    pixels[0] = textWidth;
                    pixels[1] = textHeight;
                    bitmap.render(pixels, 2, textWidth, 0, 0, textWidth, textHeight);
                    int deltaX = coords[4] - coords[2];
                    int deltaY = coords[5] - coords[3];
                    // The cosine is deltaX over the segment length and the sine is taken as the
                    // positive root. For a leftward segment both are negated, a half turn that
                    // leaves the cosine non-negative. A negative deltaY flips only the sine.
                    float angleVertical = deltaX / segmentLength;
                    float angleHorizontal = (float)Math.sqrt(1.0f - angleVertical * angleVertical);

                    if(deltaX < 0)
                    {
                        angleVertical = -angleVertical;
                        angleHorizontal = -angleHorizontal;
                    }

                    if(deltaY < 0)
                        angleHorizontal = -angleHorizontal;

                    // Size of the rotated text's bounding box. A 50 by 14 label with cosine 0.6
                    // and sine 0.8 gives 14 * 0.8 + 50 * 0.6 = 41 by 14 * 0.6 + 50 * 0.8 = 48.
                    int widthScaled = (int)(textHeight * Math.abs(angleHorizontal) + textWidth * angleVertical);
                    int heightScaled = (int)(textHeight * angleVertical + textWidth * Math.abs(angleHorizontal));
                    int[] resultImage = new int[widthScaled * heightScaled + 2];
                    resultImage[0] = widthScaled;
                    resultImage[1] = heightScaled;
                    // The outline pass fills every target pixel with the background colour at the
                    // outline's coverage. The plain text is then redrawn into the same buffer and
                    // laid over in text colour where its coverage is above 50.
                    this.blendGlyph(pixels, resultImage, angleHorizontal, angleVertical, true);
                    bitmapGraphics2D.setColor(0);
                    bitmapGraphics2D.fillRect(0, 0, textWidth, textHeight);
                    bitmapGraphics2D.setColor(-1);
                    bitmapGraphics2D.drawText((String)placement[0], 1, 1, 20);
                    bitmap.render(pixels, 2, textWidth, 0, 0, textWidth, textHeight);
                    this.blendGlyph(pixels, resultImage, angleHorizontal, angleVertical, false);
                    ((int[])placement[2])[1] -= widthScaled >> 1;
                    ((int[])placement[2])[2] -= heightScaled >> 1;
                    // The label text is replaced by the pixel array, so the first element of a
                    // placement may be either a String or an int array.
                    placement[0] = resultImage;
                }

                this.placedLabels.addElement(placement);
                this.placedKeys.put(label, label);
                placed = true;
            }
        }

        // Set even when nothing was placed, so later calls skip the work until clearPlaced.
        this.full = true;
        return placed;
    }

   /**
    * Render a rotated glyph into the target image buffer.
    * @param src source glyph bitmap (with size prefix)
    * @param target target image buffer (with size prefix)
    * @param sinA angle sine
    * @param cosA angle cosine
    * @param blend true = write every pixel with the first colour; false = overlay pixels above the alpha threshold with the second colour
    */
    private void blendGlyph(int[] src, int[] target, float sinA, float cosA, boolean blend)
    {
        // Inverse mapping: each target pixel's offset from the target centre is rotated back into
        // the source and sampled bilinearly in 16.16 fixed point. Neighbours outside the source
        // count as 0, and only the low byte of each source pixel is read as coverage. For a source
        // x of 3.25, sx is 212988, giving column 3 and fraction 16380, about a quarter.
        int srcWidth = src[0];
        int srcHeight = src[1];
        int tgtWidth = target[0];
        int tgtHeight = target[1];
        int halfSrcW = srcWidth >> 1;
        int halfSrcH = srcHeight >> 1;
        int halfTgtW = tgtWidth >> 1;
        int halfTgtH = tgtHeight >> 1;

        for(int ty = 0; ty < tgtWidth; ++ty)
        {
            float x = ty - halfTgtW;
            float xcosA = x * cosA;
            float xsinA = x * sinA;

            for(int tx = 0; tx < tgtHeight; ++tx)
            {
                float y = tx - halfTgtH;
                float rx = xcosA + y * sinA;
                float ry = -xsinA + y * cosA;
                float srcX = rx + halfSrcW;
                float srcY = ry + halfSrcH;
                long sx = (long)(srcX * 65535.0f);
                long sy = (long)(srcY * 65535.0f);
                int ix = (int)(sx >> 16);
                int iy = (int)(sy >> 16);
                int fx = (int)(sx & 0xffffL);
                int fy = (int)(sy & 0xffffL);
                int ifx = 65536 - fx;
                int ify = 65536 - fy;
                int srcOffset = iy * srcWidth + ix + 2;
                // The four weights are products of the fractions and their complements, summing to
                // about 65536, so shifting the weighted sum by 16 gives coverage in 0 to 255.
                int s00 = (int)((long)ifx * ify >> 16);
                int s01 = (int)((long)fx * ify >> 16);
                int s10 = (int)((long)ifx * fy >> 16);
                int s11 = (int)((long)fx * fy >> 16);
                int c00 = 0;
                int c01 = 0;
                int c10 = 0;
                int c11 = 0;
                if (iy < srcHeight && ix < srcWidth && ix > -1 && iy > -1)
                    c00 = src[srcOffset];
                if (iy < srcHeight && ix + 1 < srcWidth && ix > -2 && iy > -1)
                    c01 = src[srcOffset + 1];
                if (iy + 1 < srcHeight && ix < srcWidth && ix > -1 && iy > -2)
                    c10 = src[srcOffset + srcWidth];
                if (iy + 1 < srcHeight && ix + 1 < srcWidth && ix > -2 && iy > -2)
                    c11 = src[srcOffset + srcWidth + 1];
                int alphaSum = (c00 & 0xff) * s00 + (c01 & 0xff) * s01 + (c10 & 0xff) * s10 + (c11 & 0xff) * s11;

                int blendedAlpha = (int)((long)alphaSum >> 16);
                int pixelIndex = tx * tgtWidth + ty + 2;
                // With blend true every target pixel is written, including fully transparent ones,
                // so the first pass initialises the whole buffer; the second pass only overwrites
                // above its threshold.
                if (blend)
                    target[pixelIndex] = blendedAlpha << 24 | GeometryMath.backgroundColor;
                else if (blendedAlpha > 50)
                    target[pixelIndex] = blendedAlpha << 24 | GeometryMath.textColor;
            }
        }
    }
}
