/*
 * Base for feature arguments read from a BitStream. The static read takes a 3-bit type and an
 * 8-bit weight and builds the matching subclass; type 0 also reads a 5-bit range maximum. It then
 * lets the new argument read the rest, with a throwaway Writer2, no previous argument and store
 * false.
 */
package unnamed;

public abstract class TileFeatureArg 
{   public int weight;

   /**
    * Static and shared, so getCount on any instance returns the type of the argument read most
    * recently, not its own.
    */
   private static  int type;

    public abstract boolean read(int index, BitStream stream, Writer2 writer, TileFeatureArg previous, boolean store);

    public int getCount() {
        return type;
    }

   public static TileFeatureArg read(BitStream str) 
{

    type =str.readBits(3);
    int weight =str.readBits(8);
    TileFeatureArg arg = null;

    switch (type) {
        case 0: 
        {
        int rangeMax =str.readBits(5);
        arg = new RangeArg(type, weight, rangeMax);
            break;
        }
        case 1: 
        {
        arg = new CoordCommand(type, weight);
            break;
        }
        case 2: 
        {
        arg = new FlagArg(type);
            break;
        }
        case 3: 
        {
        arg = new StringArrayField(type, weight);
            break;
        }
        // Types 4 to 7 print a message and return null after 11 bits have already been consumed.
        default: 
        System.out.println(">>TileFeatureArg::loadFullArg invalid type: " + type);
        return null;
    }

    Response response =new Response();
    Writer2 writer =new Writer2(response);
    boolean okRead =arg.read(type,str, writer, null, false);

    // A failed read is only logged; the argument is still returned.
    if (!okRead) {
        System.out.println("error in arg.load");
    }

    return arg;

  }
}
