package com.landarix.choco;

import static org.junit.jupiter.api.Assertions.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts ChocoBan as its host does, with the parameters of the built launch file, and drives it
 * through the applet's own key and mouse listeners.
 */
class Game
{
	static final int MODE_MENU = 3;
	static final int MODE_SHOW_TEXT = 4;
	static final int MODE_LEVEL_SELECTION = 6;
	static final int MODE_GAME = 8;

	static final int UP = KeyEvent.VK_UP;
	static final int DOWN = KeyEvent.VK_DOWN;
	static final int LEFT = KeyEvent.VK_LEFT;
	static final int RIGHT = KeyEvent.VK_RIGHT;
	static final int FIRE = KeyEvent.VK_ENTER;
	static final int SOFT_LEFT = KeyEvent.VK_F1;
	static final int SOFT_RIGHT = KeyEvent.VK_F2;

	final ChocoBan midlet = new ChocoBan();
	final ChocoCanvas canvas;

	Game() throws Exception
	{
		Document jnlp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("target/choco.jnlp"));
		URL codeBase = new URL(jnlp.getDocumentElement().getAttribute("codebase"));
		Map<String, String> params = new HashMap<>();
		NodeList nodes = jnlp.getElementsByTagName("param");
		for (int i=0; i<nodes.getLength(); i++)
		{
			Element param = (Element) nodes.item(i);
			params.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		midlet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		midlet.init();
		midlet.start();
		canvas = get(midlet, "m_canvas");
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String name)
	{
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			}
			catch (NoSuchFieldException e)
			{ }
			catch (IllegalAccessException e)
			{ throw new AssertionError(e); }
		}
		throw new AssertionError("no field " + name);
	}

	<T> T get(String name)
	{
		return get(canvas, name);
	}

	int mode()
	{
		return get("m_gameMode");
	}

	void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			LockSupport.parkNanos(1000000);
		}
	}

	void waitForMode(int mode)
	{
		waitFor("mode " + mode, () -> mode() == mode);
	}

	/** Waits until the game loop has run the given number of frames. */
	void frames(int count)
	{
		int [] seen = { 0, get("m_counter") };
		waitFor(count + " frames", () -> {
			int counter = get("m_counter");
			if (counter != seen[1])
			{
				seen[0]++;
				seen[1] = counter;
			}
			return seen[0] >= count;
		});
	}

	void press(int key)
	{
		midlet.keyPressed(new KeyEvent(midlet, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	void release(int key)
	{
		midlet.keyReleased(new KeyEvent(midlet, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	/** Presses a key until the condition holds, then releases it. */
	void tap(int key, String what, BooleanSupplier until)
	{
		press(key);
		waitFor(what, until);
		release(key);
	}

	/** Presses a key until a field of the canvas holds the value, then releases it. */
	void tapTo(int key, String field, int value)
	{
		tap(key, field + " " + value, () -> (int) get(field) == value);
	}

	/** Presses a key for a few frames, for a key that should change nothing. */
	void tapIdle(int key)
	{
		press(key);
		frames(3);
		release(key);
		frames(2);
	}

	/** Presses the mouse on a keymap point until the condition holds, then releases it. */
	void click(int x, int y, String what, BooleanSupplier until)
	{
		midlet.mousePressed(new MouseEvent(midlet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		waitFor(what, until);
		midlet.mouseReleased(new MouseEvent(midlet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
	}

	/** Moves the menu selection to an item and picks it. */
	void pick(int item)
	{
		waitForMode(MODE_MENU);
		for (int k=1; k<=item; k++)
			tapTo(DOWN, "m_menuSelection", k);
		int mode = mode();
		tap(FIRE, "menu pick", () -> (mode() != mode) || !(boolean) get("m_running"));
	}

	/** Opens a level from the level selection, starting at the first level. */
	void openLevel(int level)
	{
		pick(0);
		waitForMode(MODE_LEVEL_SELECTION);
		for (int x=2; x<=1 + level % 4; x++)
			tapTo(RIGHT, "m_selectionX", x);
		for (int y=2; y<=1 + level / 4; y++)
			tapTo(DOWN, "m_selectionY", y);
		tap(FIRE, "level", () -> mode() == MODE_GAME);
	}

	/** Walks or pushes one cell; waits until the step has ended. */
	void step(int key)
	{
		tap(key, "step start", () -> (int) get("m_rabbitDir") != 0);
		waitFor("step end", () -> (int) get("m_rabbitDir") == 0 || mode() != MODE_GAME);
	}

	void quit()
	{
		midlet.stop();
	}
}
