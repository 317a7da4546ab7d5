/**
 * Keeps no state and no reference to the Snow passed in.
 */
final class SnowFlake {   
    SnowFlake(Snow snow) {
        
    }

}
