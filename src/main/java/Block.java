/**
 * State of one block slot, set by activate and cleared by deactivate, which only drops the active
 * flag.
 */
public class Block
{
	public int kind = 0;
	public int x, y;
	public boolean active = false;
	public int stack = 0;
	// 倒计时，用于会消失的方块
	public int timer = 0;

	public void activate(int kind, int x, int y)
	{
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.active = true;
	}

	public void deactivate()
	{
		active = false;
	}
}
