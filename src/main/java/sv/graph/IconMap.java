package sv.graph;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * One tile of a sprite image: the w by h rectangle whose upper left corner is at (x, y).
 */
public class IconMap {
    int x, y, width, height;

    public IconMap(int x, int y, int width, int height) {
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
    }

    /**
     * Draws the tile of the sprite image with its upper left corner at (dx, dy).
     */
    public void draw(Graphics g, Image sprite, int dx, int dy, ImageObserver observer) {
	// The destination rectangle has the tile's own size, so the tile is drawn unscaled.
	g.drawImage(sprite, dx, dy, dx + width, dy + height,
		    x, y, x + width, y + height, observer);
    }
}
