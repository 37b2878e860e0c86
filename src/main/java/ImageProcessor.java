/**
 * Command-line entry point: given source and destination folders, opens the processor window;
 * otherwise prints usage.
 */
public class ImageProcessor
{
    public static void main(String[] args)
    {
        if ( args.length == 2 )
        {
            new ImageProcessorFrame( 200, 160, args[0], args[1], null).init();
        }
        else
            System.out.println( "Usage: java ImageProcessor <src_folder> <des_folder>" );
    }
}
