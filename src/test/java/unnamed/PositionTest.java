package unnamed;

import org.junit.Test;

public class PositionTest {
    @Test
    public void scratch() throws Exception {
        System.setProperty("location.track", "stubs/track.txt");
        Phone.start();
        final NavigationSettings game = BaseScreen.game;
        for (int k = 0; k < 6; k++) {
            Thread.sleep(1000);
            System.out.println("status " + game.routing.getStatus() + " acc " + game.routing.accuracy + " pos " + game.routing.latitude + "," + game.routing.longitude + " map " + game.mapView.posX + "," + game.mapView.posY);
        }
    }
}
