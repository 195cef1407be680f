/*
 * Runs one level of a stepping game: blocks sit in a ring of twelve reusable slots, spawn in
 * batches of up to five and scroll left as the character advances. startLevel must come before
 * update, handleInput and paint, since it loads the background whose height spawnBlocks uses as
 * the ground line. update moves the character, snaps the leg or head onto the next active block
 * and scrolls, which spawns more blocks. handleInput launches the expected move or starts a fall.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Blocks live in a fixed ring of 12 slots. headIndex is the slot under the head and
 * legIndex the slot under the leg. Screen y grows downward, so a smaller y is higher.
 */
public class GameScene
{
	/**
	 * Indexes vanishChance[level - 1], so only 1 to 4 are valid.
	 */
	private int level = 0;

	private final int viewWidth;
	private final int viewHeight;

	/**
	 * drawHud shows one sand piece per 12 units left, so a full timer shows 10.
	 */
	private static final int TOTAL_TIME = 120;
	private int timeLeft = 0;

	/** state，可以取2种值0，1，0表示本关已结束*/
	private int state = 0;

	/**
	 * Distance scrolled since the last batch; reaching viewWidth wraps it and spawns more blocks.
	 */
	private int scrollOffset = 0;
	private int spawnedCount = 0;

	/**
	 * Head landings left before the goal jump: the head starts on the first block and the leg on
	 * the second, so levelLength - 2 landings bring the leg to the last block.
	 */
	private int pendingCount = 0;
	private int levelLength = 0;
	/**
	 * A value of -1 before any spawn makes spawnBlocks place the first block at 10 plus half a
	 * block width.
	 */
	private int lastSpawnedIndex = -1;
	private boolean reachedGoal = false;

	private int frame = 0;

	private int legIndex = 0;
	private int headIndex = 0;

	private int	stepSize = 8;
	/**
	 * Gap between block centers, five thirds of a stub width: a 30-pixel stub gives 50.
	 */
	private int unitWidth = 0;

	private Character player = null;

	private Block[] sideBlocks = new Block[6];
	private Block[] blocks = new Block[12];
	private Block	goalMarker = new Block();

	/**
	 * Indexed by kind, then part: drawBlock uses 0 for the top, 1 for each middle layer and 2 for
	 * the bottom.
	 */
	private Image[][] stubImages = new Image[2][3];
	private Image[] lionImages = null;
	private Image[] decImages = null;
	private Image[] fireImages = null;
	private Image[] player2Images = null;
	private Image[] player1Images = null;

	private Image backImage = null;
	private Image panelImage = null;

	private Image[] numImages = null;

	private static final int[] bgSpriteFrames = {3, 2, 2};

	private final int[] sideBlockSteps = { 1, 3, 4, 5, 7, 9 };
	/**
	 * Percent chance, by level - 1, that a spawned block gets kind 1, which vanishes under the
	 * head.
	 */
	private final int[] vanishChance = { 0, 40, 50, 100 };

	private Random random = new Random(System.currentTimeMillis());

	/**
	 * 构造一个场景类的对象
	 * @param width	窗口的宽度
	 * @param height	窗口的高度
	 */
	public GameScene(int width, int height)
	{
		viewWidth = width;
		viewHeight = height;

		loadAssets();
	}

	/**
	 * An exception stops at the failing image and is only printed, leaving later fields, including
	 * the block slots, unset.
	 */
	public void loadAssets()
	{
		try
		{
			player1Images = ResourceLoader.loadImages("player1", 2);
			player2Images = ResourceLoader.loadImages("player2", 2);
			lionImages = ResourceLoader.loadImages("lion", 6);
			panelImage = ResourceLoader.loadImage("panel.png");

			numImages = ResourceLoader.loadImages("num", 6);

			decImages = ResourceLoader.loadImages("dec", 3);
			fireImages = ResourceLoader.loadImages("fire", 2);

			player = new Character(lionImages, player1Images, player2Images);

			for (int i = 0; i < 2; ++i)
			{
				stubImages[i] = ResourceLoader.loadImages("stub" + (i + 1),
					3);
			}

			for (int i = 0; i < 12; ++i)
			{
				blocks[i] = new Block();
			}

			unitWidth = getBlockWidth() * 5 / 3;
		}
		catch (Exception e)
		{
			System.out.println("Error loading scene imags in game model");
		}
	}

	private void reset()
	{
		pendingCount = 0;
		scrollOffset = 0;
		legIndex = 0;
		headIndex = 0;
		lastSpawnedIndex = -1;
		reachedGoal = false;

		for (int i = 0; i < 12; i++)
		{
			blocks[i].deactivate();
		}
		goalMarker.deactivate();

		player.reset();
	}

	/**
	 * 设置level，准备开始一个关卡的数据
	 * @param level
	 * 		第几关
	 */
	public void startLevel(int level)
	{
		reset();
		state = 1;
		timeLeft = TOTAL_TIME;

		this.level = level;
		try
		{
			spawnedCount = 0;

			// Level 1 gives 20 blocks and 18 head landings; level 3 gives 40 and 38.
			levelLength = 20 + 10 * (this.level - 1);
			pendingCount = levelLength - 2;

			int backNum = this.level;
			if (this.level == 4)
			{
				backNum = Math.abs(random.nextInt() % 3) + 1;
			}
			backImage = ResourceLoader.loadImage("back" + backNum + ".png");

			// Each call adds up to five blocks; the arguments are ignored by spawnBlocks.
			spawnBlocks(0, 0);
			spawnBlocks(viewWidth, 0);

			placeFirstBlocks();
		}
		catch (Exception e)
		{
			System.out.println("error loading the level image");
		}
	}

	/**
	 * 放置游戏开始时的方块
	 */
	private void placeFirstBlocks()
	{
		headIndex = 0;
		legIndex = 1;

		int stubHeight = stubImages[0][0].getHeight();

		int headStartX = blocks[headIndex].x;
		int headStartY = getBlockY(headIndex);

		int legStartX = blocks[legIndex].x;
		int legStartY = getBlockY(legIndex);

		player.setPositions(headStartX, headStartY, legStartX, legStartY);

		// 就是第一个选择的方块
		scrollOffset = legStartX;
	}

	/**
	 * 返回index对应的方块（堆）顶部的Y坐标
	 * @param index 方块中index（注意不是方块，而是方块堆）
	 */
	private int getBlockY(int index)
	{
		int blockY = blocks[index].y;
		int blockStackNum = blocks[index].stack;

		// Tops rise 12 pixels per layer: a base y of 200 gives 182 for stack 0 and 158 for stack
		// 2.
		return blockY - (blockStackNum + 2) * 12 + 6;
	}

	/**
	 * 处理玩家按键，按键与预期的移动不符时进入掉落状态，
	 * 否则根据当前的位置计算出一个速度
	 * @param key 玩家按键
	 */
	public void handleInput(int key)
	{
		// 等待玩家输入的状态
		if (player.getMode() == 6)
		{
			// 所有方块都已走完，跳向终点
			if (pendingCount == 0)
			{
				// Targets a point 20 pixels below the marker; dy is negated because
				// computeLaunchSpeed takes a positive dv for a higher target.
				int dx = goalMarker.x - player.legPos.x;
				int dy = goalMarker.y - player.legPos.y + 20;

				int vy = computeLaunchSpeed(dx, -dy);// 根据两个点位置计算出一个x方向的速度

				player.setVelocities(vy, 10, 0, 0);
				player.setMode(0);

				return;
			}

			// The key becomes the mode; classifyMove returns the same codes, so any other key ends
			// in falling mode 7.
			player.setMode(key);

			// 按键与预期的移动不一致
			if (classifyMove() != key)
			{
				// 此时玩家开始掉准备开始输了
				player.setMode(7);
			}
			else
			{
				// 根据当前的按键和预期的按键计算出一个速度
				applyMove();
			}
		}
	}

	/**
	 * 找到红剑柱和黄剑柱所在的方块（堆）应能提供的速度
	 */
	private void applyMove()
	{
		// Modes 0, 3 and 4 launch the leg from legIndex; modes 1, 2 and 5 launch the head from
		// headIndex.
		int mode = player.getMode();

		int speed = 0;

		switch (mode)
		{
		case 0:
			speed = computeJumpSpeed(legIndex) ;
			player.setVelocities(speed, 10, 0, 0);
			break;
		case 3:
			speed = computeJumpSpeed(legIndex) ;
			player.setVelocities(speed, 10, 0, 0);
			break;
		case 4:
			speed = computeJumpSpeed(legIndex) ;
			player.setVelocities(speed, 10, 0, 0);
			break;

		case 1:
			speed = computeJumpSpeed(headIndex);
			player.setVelocities(0, 0, speed, 10);
			break;
		case 5:
			speed = computeJumpSpeed(headIndex);
			player.setVelocities(0, 0, speed, 10);
			break;

		case 2:
			speed = computeJumpSpeed(headIndex);
			player.setVelocities(0, 0, speed, 10);
			break;
		}
	}

	/**
	 * 根据index（方块或者方块堆号）计算出一个速度
	 * @param index 方块或者方块堆号
	 * @return 速度
	 */
	private int computeJumpSpeed(int index)
	{
		int y1 = getBlockY(index);
		int y2 = getBlockY(findNextActive(index, 1));

		return computeLaunchSpeed(unitWidth, y1 - y2);
	}

	/**
	 *
	 * @param dh length in X axis
	 * @param dv length in Y axis
	 * @return velocity
	 */
	private int computeLaunchSpeed(int dh, int dv)
	{
		// Integer math: dh 50 and dv 0 give 5000 / 500 = 10, returned as -10; dv 24 gives 7400 /
		// 500 = 14; a dh of 0 throws ArithmeticException.
		int r = (4 * dh * dh / 2 + dv * 10 * 10) / (10 * dh);

		return -r;
	}

	/**
	 * 比较当前方块与下一个方块的高度，返回预期的移动：
	 * 假如相等就平跳，否则往上跳或往下跳
	 */
	private int classifyMove()
	{
		// When the head's next block is the leg's, the leg moves: equal tops give 4, a leg block
		// higher than the next gives 3, lower gives 0; otherwise the head catches up with 2, 5 or
		// 1 in the same way.
		if (findNextActive(headIndex, 1) == legIndex)
		{
			int landingY = getBlockY(legIndex);
			int curY = getBlockY(findNextActive(legIndex, 1));

			if (landingY == curY)
			{
				return 4;
			}
			if (landingY < curY)
			{
				return 3;
			}

			return 0;
		}

		int headY = getBlockY(headIndex);
		int headNextY = getBlockY(findNextActive(headIndex, 1));

		if (headY == headNextY)
		{
			return 2;
		}
		if (headY < headNextY)
		{
			return 5;
		}

		return 1;
	}

	/**
	 * Same comparisons as classifyMove, but returns a numImages hint frame; paintLevel draws
	 * frames 0, 2 and 4 over the head, the rest over the leg.
	 */
	private int classifyHintFrame()
	{
		if (findNextActive(headIndex, 1) == legIndex)
		{
			int landingY = getBlockY(legIndex);
			int curY = getBlockY(findNextActive(legIndex, 1));

			if (landingY == curY)
			{
				return 3;
			}
			if (landingY < curY)
			{
				return 5;
			}

			return 1;
		}

		int headY = getBlockY(headIndex);
		int headNextY = getBlockY(findNextActive(headIndex, 1));

		if (headY == headNextY)
		{
			return 2;
		}
		if (headY < headNextY)
		{
			return 4;
		}

		return 0;
	}

	/**
	 * 生成接下来最多5个方块的数据，包括初始的方块
	 * @param x
	 * 		调用处传入0或viewWidth，未使用
	 * @param y
	 * 		未使用
	 */
	private void spawnBlocks(int x, int y)
	{
		if (spawnedCount >= levelLength)
		{
			return;
		}

		int halfBlockWidth = getBlockWidth() / 2;// 方块宽的一半

		int i, xoff, stackHeight;
		// 第一个方块
		if (lastSpawnedIndex < 0)
		{
			xoff = 10 + halfBlockWidth;
		}
		else
		{
			xoff = blocks[lastSpawnedIndex].x + unitWidth;
		}

		int yoff = backImage.getHeight() - 8;

		int count = 0;
		i = lastSpawnedIndex;
		while (count < 5 && spawnedCount < levelLength)
		{
			stackHeight = Math.abs(random.nextInt() % 3);
			// Finds the next free slot; coming back to lastSpawnedIndex means the ring is full and
			// ends the batch.
			do
			{
				i = (i + 1) % 12;
			}
			while (blocks[i].active && i != lastSpawnedIndex);
			if (i == lastSpawnedIndex)
			{
				break;
			}
			int vanishRoll = Math.abs(random.nextInt() % 100);
			int levelVanishChance = vanishChance[level - 1];

			int newKind = 0;

			// Needs a previous block, so the level's first block never vanishes; levels 1 to 3
			// never place two kind 1 blocks in a row.
			if (vanishRoll < levelVanishChance && lastSpawnedIndex >= 0)
			{
				if (level <= 3)
				{
					if (blocks[lastSpawnedIndex].kind != 1)
					{
						newKind = 1;
					}
				}
				else
				{
					newKind = 1;
				}
			}

			blocks[i].activate(newKind, xoff, yoff);
			// updateBlockTimer counts this down only while the slot is the head's block, so a kind
			// 1 block lasts 20 updates there.
			blocks[i].timer = 20;
			++count;

			++spawnedCount;
			// 堆的层数
			blocks[i].stack = stackHeight;

			xoff = xoff + unitWidth;
			lastSpawnedIndex = i;
		}

		// The goal marker sits one unitWidth past the last block and 60 pixels above its top.
		if (spawnedCount == levelLength)
		{
			xoff = blocks[i].x + unitWidth;
			yoff = getBlockY(i) - 60;
			goalMarker.activate(2, xoff, yoff);
		}
	}

	/**
	 * 更新游戏的进行情况
	 * 包括更新铁柱的速度，和设置游戏当前状态
	 */
	public void update()
	{
		updatePlayer();
		updateBlockTimer();

		frame = (frame + 1) % 16;
	}

	/**
	 * 判断黄剑柱和红剑柱的状态：0表示两者都已停在所在的方块上，
	 * 1表示头部已停稳而腿部还没有，2表示头部还没有停稳
	 */
	private final int playerStatus()
	{
		int curY = getBlockY(headIndex);
		if (player.headDy == 0 && player.headPos.y == curY)
		{
			int nextY = getBlockY(legIndex);
			if (player.legDy == 0 && player.legPos.y == nextY)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}

		return 2;
	}

	public int getElapsedTime()
	{
		return TOTAL_TIME - timeLeft;
	}

	private void updatePlayer()
	{
		if (player.getMode() == 7)
		{
			// Falling ends the level once both ends are more than 90 pixels below the view.
			int visLimit = viewHeight + 90;

			if (player.legPos.y > visLimit && player.headPos.y > visLimit)
			{
				state = 0;
				return;
			}

			player.update();

			if (player.legPos.y < player.headPos.y)
			{
				player.addVelocities(4, 0, 4, 0);
			}
			else
			{
				player.addVelocities(0, 0, 4, 0);
			}

			return;
		}

		// After the goal jump the leg keeps flying until it is within 20 pixels of the marker,
		// which sets reachedGoal.
		if (pendingCount == 0 && player.legDx != 0)
		{
			player.update();

			player.addVelocities(4, 0, 0, 0);

			if (Math.abs(player.legPos.x - goalMarker.x) < 20)
			{
				player.awake = true;
				player.highlighted = true;
				player.setMode(6);

				reachedGoal = true;
			}

			return;
		}

		player.update();

		// Leg in flight: within 5 pixels of the next active block it snaps onto that block's top
		// and waits for input.
		if (playerStatus() == 1)
		{
			player.addVelocities(4, 0, 0, 0);

			int nextIndex = findNextActive(legIndex, 1);
			int nextLegX = blocks[nextIndex].x;// 红剑柱预期要落下到的X坐标

			if (Math.abs(player.legPos.x - nextLegX) <= 5)
			{
				player.setLegPosition(nextLegX, getBlockY(nextIndex));

				legIndex = nextIndex;
				player.setMode(6);// 等待玩家输入
			}
		}
		else
		{
			// Head in flight; its landing advances headIndex and spends one pending step, floored
			// at 0.
			if (playerStatus() == 2)
			{
				player.addVelocities(0, 0, 4, 0);
				int nextIndex = findNextActive(headIndex, 1);
				int nextHeadX = blocks[nextIndex].x;

				if (Math.abs(player.headPos.x - nextHeadX) <= 5)
				{
					player.setHeadPosition(nextHeadX, getBlockY(nextIndex));

					headIndex = nextIndex;
					player.setMode(6);

					--pendingCount;
					if (pendingCount < 0)
					{
						pendingCount = 0;
					}
				}
			}
		}

		// With viewWidth 240 the limit is 130, so a leg at 142 scrolls everything by -12.
		int legScreenLimit = viewWidth / 2 + 10;
		int legScreenDiff = player.legPos.x - legScreenLimit;

		if (legScreenDiff > 0)
		{
			scroll(-legScreenDiff);
		}
	}

	private void updateBlockTimer()
	{
		// If a kind 1 block expires while the head stands exactly on its x, the character falls.
		Block currentBlock = blocks[headIndex];
		if (currentBlock.active && currentBlock.kind == 1)
		{
			currentBlock.timer--;

			if (currentBlock.timer <= 0)
			{
				currentBlock.active = false;

				if (player.headPos.x == currentBlock.x)
				{
					player.setMode(7);
					player.setVelocities(0, 0, 4, 0);
				}
			}
		}
	}

	private int findNextActive(int startIndex, int skip)
	{
		// Returns the skip-th active slot after startIndex, or startIndex after a full lap; with
		// slot 3 inactive and slot 4 active, start 2 and skip 1 give 4.
		int idx = startIndex;
		int seen = 1;

		while (seen <= skip)
		{
			idx = (idx + 1) % 12;
			if (idx == startIndex)
			{
				break;
			}
			if (blocks[idx].active)
			{
				seen++;
			}
		}

		return idx;
	}

	/**
	 * @return 方块图片的宽度
	 */
	private int getBlockWidth()
	{
		return stubImages[0][0].getWidth();
	}

	private void scroll(int dx)
	{
		scrollOffset += Math.abs(dx);
		if (scrollOffset >= viewWidth)
		{
			scrollOffset %= viewWidth;
			spawnBlocks(0, 0);
		}

		int stubW = getBlockWidth() / 2;
		for (int i = 0; i < 12; i++)
		{
			Block block = blocks[i];
			if (block.active)
			{
				block.x += dx;

				// Blocks that leave the screen on the left free their slot for later spawns.
				if (block.x + stubW < 0)
				{
					block.active = false;
				}
			}
		}

		if (goalMarker.active)
		{
			goalMarker.x += dx;
		}

		player.legPos.x += dx;
		player.headPos.x += dx;

		player.setLegPosition(player.legPos.x, player.legPos.y);
	}

	private void paintLevel(Graphics g)
	{
		// 0,0是位置，20是锚点
		g.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < 12; i++)
		{
			if (blocks[i].active)
			{
				drawBlock(g, blocks[i]);
			}
		}

		if (goalMarker.active)
		{
			if (goalMarker.x > 0 && goalMarker.x < viewWidth)
			{
				g.drawImage(decImages[2], goalMarker.x, goalMarker.y,
					Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		player.drawCharacter(g);

		// Level 1 hint, drawn only while both ends rest; frame 1 appears over the leg once the
		// goal jump is due.
		if (level == 1 && playerStatus() == 0)
		{
			int arrowX = 0;
			int frameIndex = 0;

			if (pendingCount > 0)
			{
				frameIndex = classifyHintFrame();
			}
			else
			{
				frameIndex = 1;
			}
			if (frameIndex == 0 || frameIndex == 2 || frameIndex == 4)
			{
				arrowX = player.headPos.x;
			}
			else
			{
				arrowX = player.legPos.x;
			}
			g.drawImage(numImages[frameIndex], arrowX, 40,
				Graphics.LEFT | Graphics.BOTTOM);
		}

		drawHud(g);
	}

	/**
	 * 画一个积木，分别画底部、中间和顶部的图片
	 */
	private void drawBlock(Graphics g, Block b)
	{
		// b.x is the block center, so each part is shifted half a stub width left and stacked
		// upward from b.y: bottom, middle layers, then the top.
		int cnt = b.stack;
		int type = b.kind;

		int sw = stubImages[type][0].getWidth();
		sw = sw / 2;
		int dh = stubImages[type][2].getHeight();
		int blockH = stubImages[type][1].getHeight();

		int x = b.x;
		int y = b.y;

		// 积木方块，他的位置有偏移
		g.drawImage(stubImages[type][2], x - sw, y,
			Graphics.LEFT | Graphics.BOTTOM);

		y = y - dh;
		// 按层数画中间的方块
		for (int i = 0; i < cnt; ++i)
		{
			g.drawImage(stubImages[type][1], x - sw, y,
				Graphics.LEFT | Graphics.BOTTOM);

			y -= blockH;
		}

		g.drawImage(stubImages[type][0], x - sw, y,
			Graphics.LEFT | Graphics.BOTTOM);
	}

	/**
	 * 画底部的面板和剩余时间
	 */
	private void drawHud(Graphics g)
	{
		int x = 0;
		int y = 18;

		int backH = backImage.getHeight();

		// 画面板
		g.drawImage(panelImage, x, backH, Graphics.LEFT | Graphics.TOP);

		// Vertical middle of the HUD row, 18 pixels below the panel's top; each icon is centered
		// on it.
		y += backH;

		int curX;
		int curY;

		curX = x + 2;
		curY = y - decImages[0].getHeight() / 2;

		// 沙漏的图片
		g.drawImage(decImages[0], curX, curY, Graphics.LEFT | Graphics.TOP);

		// next to the hourglass draw sand
		curX += decImages[0].getWidth();
		curY = y - decImages[1].getHeight() / 2;

		int frameIndex = 1;
		int sandW = decImages[frameIndex].getWidth();

		int visibleCount = timeLeft / 12;
		for (int i = 0; i < visibleCount; ++i)
		{
			g.drawImage(decImages[frameIndex], curX, curY, Graphics.LEFT
				| Graphics.TOP);
			curX += sandW;
		}

		frameIndex = frame % 2;

		curY = y - fireImages[frameIndex].getHeight() / 2;

		// next to the sand
		g.drawImage(fireImages[frameIndex], curX, curY,
			Graphics.LEFT | Graphics.TOP);
	}

	public void paint(Graphics g)
	{
		paintLevel(g);
	}

	public void tick()
	{
		// Stops at 0, which isOver treats as time up.
		if (timeLeft > 0)
		{
			timeLeft--;
		}
	}

	public boolean isLevelComplete()
	{
		// Reaching the goal counts as a win only with time left.
		return timeLeft > 0 && reachedGoal;
	}

	public boolean isOver()
	{
		return state == 0 || timeLeft == 0 || reachedGoal;
	}
}
