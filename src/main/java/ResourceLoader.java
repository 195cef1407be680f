/*
 * Static helpers that create images from PNG files under /res/ and hold two shared fonts;
 * loadImages numbers names from 1, so "lion" with 6 gives lion1.png to lion6.png.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 资源加载器，包括各种文本图片等资源的加载
 */
public class ResourceLoader
{
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font mediumFont = Font.getFont(0, 0, 0);

	public static Image loadImage(String imageName) throws IOException
	{
		return Image.createImage("/res/" + imageName);
	}

	public static Image[] loadImages(String imageName, int num) throws IOException
	{
		Image image[] = new Image[num];
		int startingIndex = 1;
		for (int i = 0; i < image.length; i++)
			image[i] = Image.createImage("/res/" + imageName + (startingIndex + i)
					+ ".png");
		return image;
	}
}
