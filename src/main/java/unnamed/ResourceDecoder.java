package unnamed;

public class ResourceDecoder
{

    /** The .a2 files shipped with the game are stored plain: the bytes are handed back as they are. */
    public static byte[] decode(byte[] data)
    {
        return data;
    }
}
