/*
 * Holds a bounded first-in, first-out queue of Item copies placed at (posX, posY), refilled one
 * item at a time by update on a countdown that restarts after each add. In template mode it cycles
 * through templates in order. In pool mode pickEntry looks at the current and next need of every
 * active piece and picks one. GameEngine's wildcard flags come first, then a need that is not
 * already queued or held by the actor, then a type wanted by at least two such needs and more than
 * are queued or held. poll takes the head item and sets its x to -100.
 */
import java.util.Random;
import java.util.Vector;

public final class EntryQueue
{
	/**
	 * Fixed once in the static block from GameController's screen size when the class is first
	 * initialised.
	 */
	public  static final int leftCartY;
	public  static final int rightCartY;
	public  static final int rightCartX;
	public        final int posX;
	public        final int posY;
	/**
	 * isFull compares the size for equality. addEntry stops adding at this size, so the queue
	 * never grows past it.
	 */
	private       final int capacity;
	public        Vector	  entries;
	/**
	 * Must be set before update runs when fromPool is false, or addEntry throws.
	 */
	public        Item[]   templates;
	/**
	 * Value the countdown restarts from after each successful add.
	 */
	private       int		  cooldownReset;
	private       int		  cooldown;
	/**
	 * Index of the template nextTemplateEntry copies next; wraps to 0.
	 */
	public        int      nextTemplate;
	private	      final boolean fromPool;
	
	
	/**
	 * The countdown starts at 0, so the first update on a non-full queue tries to add at once.
	 */
	public EntryQueue(final int maxEntries, final int x, final int y, final int cooldown, final boolean fromPool)
	{
		entries = null;
		templates = null;
		cooldownReset = 0;
		this.cooldown = 0;
		nextTemplate = 0;
		capacity = maxEntries;
		posX = x;
		posY = y;
		entries = new Vector(maxEntries);
		cooldownReset = cooldown;
		this.fromPool = fromPool;
	}
	
	/**
	 * Returns false only when full. Otherwise it returns true even if pool mode added nothing; the
	 * countdown then stays at 0 and the next update tries again.
	 */
	private boolean addEntry(final Piece[] pieces, final Actor actor)
	{
		if(templates == null && fromPool == false)
			throw new IllegalStateException("");
		
		if(isFull() == true)
			return false;

		if(fromPool == true)
		{
			final Vector activePieces = new Vector();
			// Keeps pieces that are not completed or removed, lie above the screen bottom and sit
			// in a lane from laneIds[0] to laneIds[5].
			for(int i = 0; i < pieces.length; ++i)
				if(pieces[i].state != Piece.COMPLETED && pieces[i].state != Piece.REMOVED && pieces[i].y < GameController.screenHeight && pieces[i].lane >= GameEngine.laneIds[0] && pieces[i].lane <= GameEngine.laneIds[5])
					activePieces.addElement(pieces[i]);
			
			if(activePieces.size() > 0)
			{
				final Item pickedEntry;

				if((pickedEntry = pickEntry(activePieces, actor)) != null)
				{
					entries.addElement(pickedEntry);
					cooldown = cooldownReset;
				}
			}
		}
		else
		{
			entries.addElement(nextTemplateEntry());
			cooldown = cooldownReset;
		}
		
		return true;
	}

	private Item pickEntry(final Vector activePieces, final Actor actor)
	{
		if(activePieces.size() <= 0)
			throw new IllegalArgumentException("");
		
		// A random starting piece spreads the choice among pieces whose needs tie.
		final int start = Math.abs(new Random().nextInt()) % activePieces.size();
		int piecesSeen = 0;
		int needOffset = 0;
		int total0 = 0;
		int total1 = 0;
		int total2 = 0;
		int total3 = 0;
		int total4 = 0;
		int total9 = 0;
		int total10 = 0;
		int total11 = 0;
		int total12 = 0;
		int total13 = 0;
		int total18 = 0;
		int total19 = 0;
		int i = start;

		// Without an early return this runs 2 * size times: needOffset 0 checks each piece's
		// current need, offset 1 its next one. With 3 pieces and start 2 it visits 2, 0, 1 twice.
		while(needOffset < 2)
		{
			if(i == activePieces.size())
				i = 0;

			// A pending wildcard is returned on the first pass, before any need is looked at.
			if(GameEngine.wildcardDue == 0)
			{
				final Piece piece = (Piece)activePieces.elementAt(i);

				if(needOffset + piece.needIndex < piece.needs.length) 
				{
					final Item item = piece.needs[needOffset + piece.needIndex];

					if(entries.contains(item) == false && item != null)
					{
						if((actor.leftItem == null || item.type != actor.leftItem.type) && (actor.rightItem == null || item.type != actor.rightItem.type))
						{
							// The piece must be checked in with its timer run out, and type 22 is
							// never handed out.
							if(piece.checkInTimer <= 0 && item.type != 22 && piece.checkedIn == true)
							{
								final Item result = item.copy();
								result.posX = posX;
								result.posY = posY;
								return result;
							}
						}
					}
										
					// A need blocked only because its type is already queued or held is counted
					// under the same conditions, as demand for a duplicate.
					if(item != null && (entries.contains(item) == true || (actor.leftItem != null && item.type == actor.leftItem.type) || (actor.rightItem != null && item.type == actor.rightItem.type)))
					{
						if(piece.checkInTimer <= 0 && item.type != 22 && piece.checkedIn == true)
						{
							if(item.type == 0)
								total0++;
							if(item.type == 1)
								total1++;
							if(item.type == 2)
								total2++;
							if(item.type == 3)
								total3++;
							if(item.type == 4)
								total4++;
							if(item.type == 9)
								total9++;
							if(item.type == 10)
								total10++;
							if(item.type == 11)
								total11++;
							if(item.type == 12)
								total12++;
							if(item.type == 13)
								total13++;
							if(item.type == 18)
								total18++;
							if(item.type == 19)
								total19++;
						}							
					}
				}
			}
			else if(GameEngine.wildcardDue == 1)
			{
				// Clearing the flag makes the wildcard go out once; plainWildcardNext picks the
				// other kind for the next time.
				GameEngine.wildcardDue = 0;
				GameEngine.plainWildcardNext = false;

				final Item result = GameEngine.TYPE_15.copy();
				result.posX = posX;
				result.posY = posY;

				return result;
			}
			else if(GameEngine.wildcardDue == 2)
			{
				GameEngine.wildcardDue = 0;
				GameEngine.plainWildcardNext = true;

				final Item result = GameEngine.TYPE_17.copy();
				result.posX = posX;
				result.posY = posY;

				return result;
			}

			if(++piecesSeen == activePieces.size())
			{
				piecesSeen = 0;
				needOffset++;
			}

			i++;
		}

		// Recuento de tipos ya en cola o en manos del actor
		int queued0 = 0;
		int queued1 = 0;
		int queued2 = 0;
		int queued3 = 0;
		int queued4 = 0;
		int queued9 = 0;
		int queued10 = 0;
		int queued11 = 0;
		int queued12 = 0;
		int queued13 = 0;
		int queued18 = 0;
		int queued19 = 0;

		// Adds the types already in the queue to the types in the actor's two hands, giving the
		// supply that the demand totals are checked against.
		for(i = 0; i < entries.size(); ++i)
		{
			final Item entry;
			if((entry = this.getEntry(i)).type == 0)
				queued0++;
			if(entry.type == 1)
				queued1++;
			if(entry.type == 2)
				queued2++;
			if(entry.type == 3)
				queued3++;
			if(entry.type == 4)
				queued4++;
			if(entry.type == 9)
				queued9++;
			if(entry.type == 10)
				queued10++;
			if(entry.type == 11)
				queued11++;
			if(entry.type == 12)
				queued12++;
			if(entry.type == 13)
				queued13++;
			if(entry.type == 18)
				queued18++;
			if(entry.type == 19)
				queued19++;
		}

		if(actor.leftItem != null)
		{
			if(actor.leftItem.type == 0)
				queued0++;
			if(actor.leftItem.type == 1)
				queued1++;
			if(actor.leftItem.type == 2)
				queued2++;
			if(actor.leftItem.type == 3)
				queued3++;
			if(actor.leftItem.type == 4)
				queued4++;
			if(actor.leftItem.type == 9)
				queued9++;
			if(actor.leftItem.type == 10)
				queued10++;
			if(actor.leftItem.type == 11)
				queued11++;
			if(actor.leftItem.type == 12)
				queued12++;
			if(actor.leftItem.type == 13)
				queued13++;
			if(actor.leftItem.type == 18)
				queued18++;
			if(actor.leftItem.type == 19)
				queued19++;
		}

		if(actor.rightItem != null)
		{
			if(actor.rightItem.type == 0)
				queued0++;
			if(actor.rightItem.type == 1)
				queued1++;
			if(actor.rightItem.type == 2)
				queued2++;
			if(actor.rightItem.type == 3)
				queued3++;
			if(actor.rightItem.type == 4)
				queued4++;
			if(actor.rightItem.type == 9)
				queued9++;
			if(actor.rightItem.type == 10)
				queued10++;
			if(actor.rightItem.type == 11)
				queued11++;
			if(actor.rightItem.type == 12)
				queued12++;
			if(actor.rightItem.type == 13)
				queued13++;
			if(actor.rightItem.type == 18)
				queued18++;
			if(actor.rightItem.type == 19)
				queued19++;
		}

		// Takes the first type, in the fixed order below, with at least 2 blocked needs and more
		// needs than supply. Example: total3 = 3 and queued3 = 1 gives t = 3.
		int t = -1;

		if(total0 > queued0 && total0 >= 2)
			t = 0;

		else if(total1 > queued1 && total1 >= 2)
			t = 1;

		else if(total2 > queued2 && total2 >= 2)
			t = 2;

		else if(total3 > queued3 && total3 >= 2)
			t = 3;

		else if(total4 > queued4 && total4 >= 2)
			t = 4;

		else if(total9 > queued9 && total9 >= 2)
			t = 9;

		else if(total10 > queued10 && total10 >= 2)
			t = 10;

		else if(total11 > queued11 && total11 >= 2)
			t = 11;

		else if(total12 > queued12 && total12 >= 2)
			t = 12;

		else if(total13 > queued13 && total13 >= 2)
			t = 13;

		else if(total18 > queued18 && total18 >= 2)
			t = 18;

		else if(total19 > queued19 && total19 >= 2)
			t = 19;

		if(t != -1)
		{
			final Item result;

			(result = new Item(t).copy()).posX = posX;
			result.posY = posY;

			return result;
		}

		// Nothing qualified; addEntry leaves the countdown at 0.
		return null;
	}
	
	/**
	 * Round-robin: with 3 templates and nextTemplate 2 it copies templates[2] and wraps to 0.
	 */
	private Item nextTemplateEntry()
	{
		final Item item;

		(item = this.templates[nextTemplate].copy()).posX = posX;
		item.posY = posY;
		
		if(++nextTemplate >= templates.length)
			nextTemplate = 0;
		
		return item;
	}
	
	/**
	 * Throws on an empty queue, so callers check isEmpty first.
	 */
	public final Item poll()
	{
		if(isEmpty() == false)
		{
			final Item entry = (Item)entries.firstElement();
			entries.removeElementAt(0);
			entry.posX = -100;
			return entry;
		}
		else
			throw new IllegalStateException("");
	}
	
	/**
	 * While full the countdown is frozen. Ticking before the check means a reset of 3 leads to the
	 * next add on the third update.
	 */
	public final void update(final Piece[] pieces, final Actor actor)
	{
		if(this.isFull() == false)
		{
			this.tickCooldown();
			
			if(this.isCooldownReady() == true)
				addEntry(pieces, actor);
		}
	}

	private void tickCooldown()
	{
		if(cooldown > 0)
			--cooldown;
	}
	
	public final Item getEntry(final int index)
	{
		if(index < entries.size() && index >= 0)
			return (Item)entries.elementAt(index);
		else
			throw new IllegalArgumentException("");
	}
	
	private boolean isFull()
	{
		return entries.size() == capacity;
	}
	
	public final boolean isEmpty()
	{
		return entries.size() == 0;
	}
	
	private boolean isCooldownReady()
	{
		return cooldown == 0;
	}
	
	/**
	 * Only a sixth of the new delay is waited now: 30 ticks gives 5 updates, and any value below 6
	 * allows an add on the next update.
	 */
	public final void setCooldown(final int ticks)
	{
		cooldownReset = ticks;
		cooldown = ticks / 6; 
	}
	
	/**
	 * Relies on GameController's screen size being set before this class loads.
	 */
	static
	{
		leftCartY = GameController.screenHeight - 19;
		rightCartY = GameController.screenHeight - 19;
		rightCartX = GameController.screenWidth - 20;
	}
}
