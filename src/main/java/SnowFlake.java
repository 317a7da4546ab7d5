import javax.microedition.lcdui.Image;

/**
 * One row of the flake layer: its left and right frames. Keeps no reference to the Snow passed in.
 */
final class SnowFlake {   
    Image left;
    Image right;

    SnowFlake(Snow snow) {
        
    }

}
