package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.util.concurrent.Executor;

import javax.swing.JApplet;

/**
 * Game loop state for a wrap-around field in which the ship, planets, shots and sparks all use
 * coordinates in [-1, 1] on both axes.
 */
public final class Graviroids extends JApplet implements KeyListener,MouseListener,MouseMotionListener,Runnable
{

	/** Size of the planet pool. */
	private static final int MAX_PARTICLES = 1024; 
	
	/** Size of the pool of shots fired by the ship. */
	private static final int MAX_ENEMY_SHOTS = 48;

	private static final int MAX_PICKUPS = 4; // maximum number of pickups (gifts)

	private static final int MAX_PLAYER_SHOTS = 256; // size of the spark pool

	/** The graphics rendering buffer strategy. */
	private BufferStrategy bufferStrategy;
	/** Frame used for rendering the game. */
	private Canvas canvas;

	public boolean running = false;
	private boolean isPaused = false;
	private boolean active = true;

	private float levelOffsetX = 0f, levelOffsetY = 0f;
	
	private int levelMode = 1;

	private Effect[] effects;

	/** Executor service for running the worker thread. */
	private Executor executor;

	/** Sound engine to provide audio sparks. */
	private SoundEngine sound;

	/** Current X and Y scroll offset. */
	private float rx = 0f, ry = 0f;

	/**
	 * The player's current health, as a percentage
	 * between 0.0 (dead) and 1.0 (full health).
	 */
	private float health = 1.0f;

	// used for drawing the health bar...
	private float healthDisplay = 1f;

	private float vibrate = 0f; // vibrate the ship after an impact
	private float particleSpawn = 0f;
	private float zoomFlash = 0f; // the zoom flash effect
	private float shotZoomFlash = 0f; // display a zoom 'flash'
	private float pickupSpawn = 0f; // grows until the next pickup appears
	private float zoom2 = 1f; // weapon charge

	private int noFire = 0; // weapon upgrade flags
	private int tickCount = 0;
	private int noFire2 = 0;
	private int frame = 0;
	private int tick = 0;
	private int particleCount = 0;     // The number of particles
	private int activeParticleCount = 0; // the number of active particles

	private Particle particles[] = new Particle[MAX_PARTICLES];
	private Ship ship = new Ship( this );
	private Obstacle shots[] = new Obstacle[ MAX_ENEMY_SHOTS ];
	private int shotIndex = 0; // index of last shot fired

	private Obstacle bullets[] = new Obstacle[ MAX_PLAYER_SHOTS ]; // the spark trail
	private int bulletIndex = 0;
	private Sprite pickups[] = new Sprite[ MAX_PICKUPS ];
	private int timing = 0;    // frames until the next shot

	private boolean dwall = false; // thrust key held
	private boolean moveStars = false; // turn key held
	private boolean twinShots = false; // turn key held
	private boolean chargingShot = false; // fire key held

	/** The various sound effects used in the game. */
	private float snd_zoom[], snd_bounce[], snd_bulletHit[];
	private float snd_reload[];

	private boolean reloading = false; // set once the engine has been fired
	private int lastFrame = 0; // when was a hit sound last played? (avoid overloading)
	private int lastBounce = 0; // when was a bounce sound last played?

	private void updatePhysics2()
	{
		// slowly regenerate health
		if ( health > 0f ) health += 0.0002f;
		if ( health > 1f ) health=1f;

		// the health bar follows the actual health
		if (healthDisplay < health )
		{
			// The bar moves 0.004 per frame and is clamped so it never overshoots the real value.
			// A 0.2 drop therefore takes 50 frames to show.
			healthDisplay += 0.004f;
			if (healthDisplay > health ) healthDisplay = health;
		}
		else if ( healthDisplay > health )
		{
			healthDisplay -= 0.004f;
			if (healthDisplay < health) healthDisplay = health;
		}

		// fade out the 'flash' effects
		vibrate -= 0.30f/36f;
		if ( vibrate < 0f ) vibrate=0f;

		zoomFlash -= 0.30f/36f;
		if ( zoomFlash < 0f ) zoomFlash=0f;

		shotZoomFlash -= 0.30f/36f;
		if (shotZoomFlash < 0f ) shotZoomFlash=0f;

		float ca = (float)Math.cos( ship.angle );
		float sa = (float)Math.sin( ship.angle );

		float velx, vely;
		float velt, th;


		if ( health > 0f )
		{
			if ( dwall )
			{
				reloading = true;

				// Damping is applied before the push, so thrust alone settles where v = 0.99v +
				// 0.0004, which gives a top speed of 0.04 per frame.
				ship.velX *= 0.99f;
				ship.velY *= 0.99f;

				ship.velX += ca * 0.0004f;
				ship.velY += sa * 0.0004f;

				// exhaust sparks
				for ( int i = 0; i< 2; i++ )
				{
					float xx = 0.4f * ( ( float ) nextColor() / 16777216f - 0.5f );
					ca = -(float)Math.cos(ship.angle + xx);
					sa = -(float)Math.sin(ship.angle + xx);

					Obstacle si = bullets[bulletIndex];
					bulletIndex++;
					// Sparks come from a ring buffer. When it wraps, the oldest spark is reused
					// even if it is still alive.
					if ( bulletIndex >= MAX_PLAYER_SHOTS ) bulletIndex=0;

					float ss = 0;

					si.life = 0x10;

					si.x = ship.x;
					si.y = ship.y;

					ss =  0.02f + ( float ) (nextColor()) / 16777216f * 0.03f ;
					si.x += ca * ss;
					si.y += sa * ss;
					si.prevX = si.x;
					si.prevY = si.y;

					si.vx = ca * 0.03f;
					si.vy = sa * 0.03f;

					si.x += ship.velX;
					si.y += ship.velY;

				}
			}

			// The turn rate is 1.5% of a full circle per frame, so one full turn takes about 67
			// frames.
			th = 0.015f * 6.2831853f;
			if ( moveStars ) ship.angle += th;
			if ( twinShots ) ship.angle -= th;

			// The shot delay counts down every frame. After a normal shot sets it to 4, the next
			// shot is allowed on the fourth frame.
			timing--;

			// Charging and firing are disabled until tick exceeds 30.
			if ( tick > 30 )
			{

				boolean keepTiming = false;
					
				if (noFire == 0 )
				{
					if ( ! chargingShot )
					{
						zoom2 += 0.035f;
					}
					else
					{

						// Holding fire while the charge is below 0.3 counts frames. After 180 such
						// frames, noFire2 is set to 240. Releasing fire or recharging past 0.3
						// resets the count.
						if ( zoom2 < 0.3f ) keepTiming = true;
						if ( zoom2 < 0.1f ) zoom2 += 0.002f;

					}

					if ( zoom2 > 1f ) zoom2 = 1f;

				}

				if (keepTiming )
				{
					if ( ++tickCount > 180 )
					{
						tickCount=0;
						if ( noFire2 <= 0 )
							noFire2 = 240;	// the enforced delay
					}
				}
				else
				{
					noFire2=0;
					tickCount=0;
				}

				// Firing needs a charge of at least 0.1, unless an upgrade is active.
				if (chargingShot && timing <= 0 && (zoom2 >= 0.1f || noFire != 0) )
				{

					sound.playVoice( snd_zoom, 0.18f);

					// The rapid-fire bit is checked first, so with both upgrades a shot costs
					// 0.005 and not 0.01.
					if ( (noFire&1) != 0 ) 
						zoom2 -= 0.005f;	// rapid fire
					else if ( (noFire&2) != 0  )
						zoom2 -= 0.01f;	// triple shot
					else 
						zoom2 -= 0.03f;

					if ( zoom2 <= 0f )
					{
						zoom2 = 0f;
						// When an upgrade runs dry it is cleared, and the charge is refilled to 1
						// for normal fire.
						if (noFire != 0 )
						{
							zoom2=1f;
							noFire=0;
						}
					}
					int start =0;
					int finish =0;
					
					if ( (noFire&2 )!= 0 )
					{
						// Triple shot fires at -0.5, 0 and +0.5 radians around the ship's heading.
						start=-1;
						finish=1;
					}
						
					for ( int i =start; i<=finish; i++ )
					{
						ca = (float)(Math.cos( ship.angle + i * 0.5f));
						sa = (float)(Math.sin(ship.angle + i * 0.5f ));

						if ( (noFire&1) != 0 )
							timing=0;	// no delay between shots
						else timing=4 ;

						float p = 0.025f;
						Obstacle si = shots[ shotIndex ];
						shotIndex++;
						// Shots use a ring buffer, and the oldest shot is overwritten when the
						// pool wraps.
						if ( shotIndex >= MAX_ENEMY_SHOTS ) shotIndex = 0;

						si.life = 40;

						si.x = ship.x;
						si.y = ship.y;


						si.x += ca * p;
						si.y += sa * p;
						si.prevX = si.x;
						si.prevY = si.y;

						si.vx = ca * 0.03f;
						si.vy = sa * 0.03f;

						si.vx += ship.velX;
						si.vy += ship.velY;

						// recoil
						ship.velX -= ca * 0.0001f;
						ship.velY -= sa * 0.0001f;
					}
							
				}

			}


			for ( int i =  0; i < particleCount; i++ )
			{
				Particle p = particles[ i ];
				if ( p.health > 0 )
				{
					float dx = p.x - ship.x;
					float dy = p.y - ship.y;

					// This takes the shortest displacement across the wrap. For example, with the
					// ship at 0.9 and the planet at -0.9, dx goes from -1.8 to +0.2.
					if (dx > 1f ) dx -= 2f;
					else if (dx < -1f ) dx += 2f;
					if (dy > 1f ) dy -= 2f;
					else if ( dy < -1f ) dy += 2f;

					float dd = length( dx,dy );
					float dd2 = dd;
	
					// This skips a coincident planet to avoid dividing by zero.
					if ( dd2 > 0.00001f )
					{
						// Inside the planet the distance is clamped to the radius, so the pull
						// stays finite.
						if (dd < p.radius ) dd2 = p.radius;

						// dx times force gives 0.001 * mass / d^2. For d = 0.5 and mass 1, that is
						// 0.004 per frame.
						float force = ( 1f/(dd * dd2 * dd2) ) * 0.001f * p.mass;
				                                
						ship.velX += dx * force; 
						ship.velY += dy * force;

						dd2 = p.radius + 0.02f ;

						// Contact begins 0.02 outside the planet radius.
						if ( dd < dd2 && dd > 0.0001f )
						{
							float lambda = 1f/dd;

							dx = dx * lambda;
							dy =dy * lambda;

							velx = ship.velX;
							vely  = ship.velY;
							velx -= p.vx ;
							vely -= p.vy ;

							velt = dx * velx + dy * vely;
							// Only an approaching relative velocity produces an impulse. A
							// separating ship gets no bounce and no damage.
							if (velt < 0f ) velt=0f;
												

							//bounce!!
							velt *= ( p.mass * 0.0005f / (p.mass + 0.0005f) );

							float impact = velt * 100000f;

							vibrate = impact;
							if ( vibrate > 0.2f ) vibrate = 0.2f;
			
							health -= impact;

							// A single hit can take health at most 0.2 below the displayed value.
							if ( health < healthDisplay - 0.2f )
								health = healthDisplay - 0.2f;

							if (health < 0f ) health = 0f;

							// The bounce sound plays at most once every 6 frames.
							if ( frame - lastBounce > 5 )
							{
								lastBounce = frame;
								sound.playVoice( snd_bounce, 0.125f );
							}

							float impX = dx * ( velt * 2f );
							float impY = dy * ( velt * 2f );
							
							float push = (dd2-dd) * 0.000005f; // prevent overlap sticking to planet
							impX += dx * push;
							impY += dy * push;
							
							p.vx += impX / p.mass;
							p.vy += impY / p.mass;
							
							ship.velX -= impX / 0.0005f  ;
							ship.velY -= impY / 0.0005f  ;

						}

					}

				}
      
			}

		}


		if ( health < 0.3f )
		{
			if ( particleSpawn > 0f )
			{
				if ( particleSpawn < 4f/100f )
				{

					for ( int ii = 0; ii < 0x10; ii++ )
					{
						float xx = 2f * 3.14159265f *( ( float ) nextColor()/ 16777216f );
						ca = -( float )(Math.cos( xx ));
						sa = -( float )(Math.sin( xx ));

						Obstacle si = bullets[ bulletIndex ];
						bulletIndex++;
						if ( bulletIndex >= MAX_PLAYER_SHOTS ) bulletIndex=0;

						float p = 0.0001f +  ( float )(nextColor())/ 16777216f * 0.015f;		

						float ss = 0;

						si.life = 0x40;

						si.x = ship.x;
						si.y = ship.y;


						ss = ( 0.02f + ( float ) nextColor()/ 16777216f * p) ;
						si.x += ca * ss;
						si.y += sa * ss;
						si.prevX = si.x;
						si.prevY = si.y;

						si.vx = ca * p;
						si.vy = sa * p;

					}

				}

			}
			else if ( ( nextColor() / 16777216f ) > ( health/0.29f ) )
			{
				// smoke from the damaged ship
				for ( int ii = 0; ii < 2; ii++ )
				{
					float xx = 2f * 3.14159265f *( ( float ) nextColor()/ 16777216f );
					ca = -( float )(Math.cos( xx ));
					sa = -( float )(Math.sin( xx ));

					Obstacle si = bullets[ bulletIndex ];
					bulletIndex++;
					if ( bulletIndex >= MAX_PLAYER_SHOTS ) bulletIndex=0;

					float p = 0.002f +  ( float )(nextColor())/ 16777216f * 0.005f;		

					float ss = 0;

					si.life = 0x18;

					si.x = ship.x;
					si.y = ship.y;


					ss = ( 0.02f + ( float ) nextColor()/ 16777216f * p ) ;
					si.x += ca * ss;
					si.y += sa * ss;
					si.prevX = si.x;
					si.prevY = si.y;

					si.vx = ca * p;
					si.vy = sa * p;

				}

			}

		}

		ship.x += ship.velX;
		ship.y += ship.velY;

		// The scroll offset accumulates without wrapping, while the ship position does wrap.
		rx += ship.velX;
		ry += ship.velY;

		// Only one wrap is applied per frame, which holds only while speed stays below 2 per
		// frame.
		if ( ship.x > 1.0f )
			ship.x -= 2.0f;
		else if ( ship.x < -1.0f )
			ship.x += 2.0f;

		if ( ship.y > 1.0f )
			ship.y -= 2.0f;
		else if ( ship.y < -1.0f )
			ship.y += 2.0f;

	}

	private void updateShots()
	{
		for ( int i =  0; i < MAX_ENEMY_SHOTS; i++ )
		{
			Obstacle si = shots[ i ];
			if ( si.life > 0 )
			{
				si.prevX = si.x;
				si.prevY = si.y;

				si.x += si.vx;
				si.y += si.vy;

				for ( int ii =  0; ii < particleCount; ii++ )
				{
					Particle p = particles[ ii ];
					if ( p.health > 0 )
					{

						// The hit test uses the position from before this frame's move.
						float dx = p.x - si.prevX;
						float dy = p.y - si.prevY;

						if (dx > 1f ) dx -= 2f;
						else if (dx < -1f ) dx += 2f;
						if (dy > 1f ) dy -= 2f;
						else if ( dy < -1f ) dy += 2f;

						float dd = length( dx,dy );
	
						// The hit zone is 0.04 beyond the planet radius, and each hit removes 96
						// health.
						if ( dd < p.radius + 0.04f )
						{
							p.vx += si.vx * 0.02f;
							p.vy += si.vy * 0.02f;
							p.health -= 96;
							if ( p.health <= 0 )
							{

								if ( frame - lastFrame > 2 )
								{
									lastFrame = frame;
									sound.playVoice( snd_bulletHit, 0.15f );
								}
								int max=0x10;

								// explosion sparks
								for ( int xx = 0; xx < max; xx++ )
								{
									float w  = ( ( float ) (nextColor()) / 16777216f ) * 3.14159265f * 2f;
									float ca = -( float )(Math.cos( w )) ;
									float sa = -( float )(Math.sin( w )) ;

									Obstacle sa2 = bullets[ bulletIndex ];
									bulletIndex++;
									if ( bulletIndex >= MAX_PLAYER_SHOTS ) bulletIndex=0;

									float speed = 0.01f + ( ( float ) (nextColor()) / 16777216f) * 0.03f;

									sa2.life = 0x10;
									sa2.x = p.x;
									sa2.y = p.y;


									float ss = 0.02f + ( ( float ) (nextColor()) / 16777216f) * speed;

									sa2.x += ca * ss;
									sa2.y += sa * ss;
									sa2.prevX = sa2.x;
									sa2.prevY = sa2.y;

									sa2.vx = ca * speed;
									sa2.vy = sa * speed;

								}

								p.health=0;

								// push the remaining planets away from the blast
								for ( int iii =  0; iii < particleCount; iii++ )
								{
									Particle p2 = particles[ iii ];
									if ( p2.health > 0 )
									{

										dx = p2.x - p.x;
										dy = p2.y - p.y;

										if (dx > 1f ) dx -= 2f;
										else if (dx < -1f ) dx += 2f;
										if (dy > 1f ) dy -= 2f;
										else if ( dy < -1f ) dy += 2f;

										dd = length( dx,dy );
	
										if ( dd > 0.0001f )
										{

											float dd2 = dd;
											// The blast push ignores planet mass and clamps the
											// distance to 0.05, so close neighbours are not flung
											// too hard.
											if (dd < 0.05f ) dd2 = 0.05f;

											float force = ( 1f/(dd * dd2 * dd2) ) * 0.00001f;
					                                   
											p2.vx += dx * force;
											p2.vy += dy * force;

										}
									}
								}

							}

							// A hit costs the shot an extra life tick on top of the normal
							// decrement.
							si.life--;
							if ( si.life < 0 ) si.life=0;
						}
						else
						{
							float dd2 = dd;
							if (dd < p.radius ) dd2 = p.radius;

							// Shots are pulled by planets ten times harder than the ship is.
							float force = ( 1f/(dd * dd2 * dd2) ) * 0.001f * 10f * p.mass ;
				                                
							si.vx += dx * force; 
							si.vy += dy * force;


						}
					}

				}

				si.life--;
				if ( si.life < 0 ) si.life=0;
			}
		}
	}


	private void updateParticles()
	{
		for ( int ii = 0; ii < MAX_PLAYER_SHOTS; ii++ )
		{

			Obstacle si = bullets[ ii ];
			if ( si.life > 0 )
			{

				// The previous position is saved before each move.
				si.prevX = si.x;
				si.prevY = si.y;

				si.x  += si.vx;
				si.y  += si.vy;


				si.life--;
				if ( si.life < 0 ) si.life=0;

			}

		}
	}


	private void updatePickups()
	{

		// At full health only the base rate applies, giving one pickup per 5000 frames. At health
		// 0.5 with every planet active, the rate is 0.0002 + 0.004*0.5*1.4 = 0.003, or about 333
		// frames.
		pickupSpawn += 0.0002f;

		pickupSpawn += 0.004f * ( 1f - health ) *
			( ( float ) activeParticleCount / ( float )( particleCount + 1  ) + 0.4f );

		if ( pickupSpawn > 1f && health > 0f )
		{
			pickupSpawn  = 0f;

			float xx = ( ( float ) nextColor()  / 16777216f) - 0.5f;
			float yy = ( ( float ) nextColor()  / 16777216f) - 0.5f;

			xx *= 0.2f;
			yy *= 0.2f;

			// Each axis is pushed 0.4 to 0.5 away from the ship, so a pickup never appears on top
			// of it, except when an offset is exactly zero.
			if ( xx > 0f ) xx += 0.4f;
			if ( xx < 0f ) xx -= 0.4f;
			if ( yy > 0f ) yy += 0.4f;
			if ( yy < 0f ) yy -= 0.4f;

			xx += ship.x;
			yy += ship.y;

			int type = 1; // health
			// At health 0.25 or below the pickup is always health. Above 0.8 it is always a
			// weapon, and in between it is only sometimes a weapon.
			if ( health > 0.25f )
				if ( health > 0.8f|| (nextColor() < 0x400000) )
				{

					if ( (nextColor()) < 0x800000  )
						type = 3; // triple shot

					else type = 2; // rapid fire

				}

			// take the first free pickup slot
			for ( int i = 0; i < MAX_PICKUPS; i++ )
			{
				Sprite e = pickups[ i ];

				// If no slot is free, the pickup is dropped and the spawn timer still resets.
				if (  e.type== 0 )
				{
					e.type = type;
					e.x = xx;
					e.y = yy;
					e.life = 600;
					break;
				}
			}

		}


		for ( int i =0; i< MAX_PICKUPS; i++ )
		{
			Sprite e = pickups[ i ];
			if ( e.type != 0 )
			{

				// A positive rotation marks a collected pickup. It fades out over 15 frames and
				// cannot be collected again.
				if ( e.rotation > 0f )
				{
					e.rotation -= 1f/15f;
					if ( e.rotation <= 0f )
					{
						e.type=0;
					}
				}
				else
				{
					e.life--;
					if ( e.life <= 0 ) e.type=0;
					else
					{

						if ( health > 0f  )
						{
							float dx = ship.x - e.x;
							float dy = ship.y - e.y;

							if (dx > 1f ) dx -= 2f;
							else if (dx < -1f ) dx += 2f;
							if (dy > 1f ) dy -= 2f;
							else if ( dy < -1f ) dy += 2f;

							// The pickup radius is 0.1. Comparing squared distances avoids a
							// square root.
							if ( dx * dx + dy * dy < 0.1f * 0.1f)
							{

								switch( e.type )
								{
									case 1:
										health += 0.25f;
										if ( health > 1f )
											health = 1f;
										zoomFlash = 25f/100f;
										break;

									case 2:
										shotZoomFlash = 0.25f;
										// Upgrades are combined with OR, so picking up both keeps
										// both bits set.
										noFire|=1;

										zoom2=1f;
										break;

									case 3:
										shotZoomFlash = 0.25f;
										noFire|=2;
										zoom2=1f;
										break;

								}

								sound.playVoice( snd_reload, 0.25f );
								e.rotation=1f;

							}
						}

					}

				}
			}

		}
	}

}
