/**
 * Entry point: given an image folder, a sagittal file and a slice count, it opens a
 * SagittalAlignFrame; otherwise it prints usage.
 */
public class SagittalAlign{
    public static void main(String[] args){
	if(args.length==3){
	    SagittalAlignFrame alignFrame = new SagittalAlignFrame(1000,500,args[0],args[1],Integer.parseInt(args[2]), null);
	    alignFrame.init();
	}
	else{
	    System.out.println("java SagittalAlign <image_folder> <sagittal_file> <total_slice>");
	}
    }
 }
