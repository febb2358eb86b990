/*
 * Runs one short-lived attack or spark effect around a unit. The constructor takes the unit's
 * skillId as the kind, loads that kind's image strip and seeds particles. Each call to update then
 * moves the particles one tick and applies hits, and paint draws the live ones. Kind -1 makes red
 * falling sparks, while kinds 3 to 7 spawn sprite particles whose count, speed and spread follow
 * the skill's GameCanvas.levelTable entry. Once every slot is spent the effect drops its frames
 * and particles, and both methods then do nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AttackEffect {
	
	/**
	 * Direction codes in clockwise ring order: up-left, up, up-right, right, down-right, down,
	 * down-left, left, as spawn moves them with y growing downward. initParticles reads each
	 * facing's two ring neighbours from here, and case 7 fires one particle along every entry.
	 */
	byte[] neighbors =  { 5,3,6,4,8,1,7,2}; 
	Particle[] particles;
	GameCanvas game;
	Sprite unit;
	Image[] frames;
	int frame;
	byte facing;
	byte variant;
	/**
	 * Set by update once every slot is dead; from then on frames and particles are null.
	 */
	boolean finished;
	int kind;
	
	public AttackEffect( byte variant,Sprite unit, GameCanvas game , int x,int y) 
	{
		this.variant = variant;
		this.unit = unit;
		this.game = game;
		this.finished = false;
		kind = unit.skillId;
		
		// preload sprite
		if(kind >= 0)
		{
	
			// frames is always null in a new object, so every effect loads its own strip.
			if(frames == null)
			{
				Image strip;
					// Kind 5 reuses the kind-3 strip.
					if(kind == 5)
						strip = GameCanvas.defaultPack.getImage("/m3.i");
					else
						strip = GameCanvas.defaultPack.getImage("/m" + kind + ".i");
				// Frames are square and laid side by side, so width over height gives the count.
				// For example, a 96x24 strip yields 4 frames of 24 pixels. A strip narrower than
				// it is tall gives 0 here and is treated as one frame.
				int totalFrames = strip.getWidth() / strip.getHeight();
								
				if(totalFrames==0)
					totalFrames = 1;
				
				frames =  GameCanvas.createFrames(strip,  strip.getWidth()/totalFrames,strip.getHeight(),-1);
			}
						
		}
		
	
		initParticles(x,y);

	}
	
	/**
	 * Builds one particle for direction d by mirroring the given offset and speeds into that
	 * direction and adding the unit's world position. Codes outside 1 to 8 keep the arguments as
	 * given. Straight directions zero the cross-axis speed; for example, d 4 with speed 2 moves
	 * right 2 pixels a tick with no vertical drift.
	 */
	public Particle spawn(int d, int ox, int oy,int speed,int yspeed) 
	{
		Particle p = new Particle();
		// start offset and velocity depend on the direction
		switch (d) {
			case 1: ox=0; oy+=24;speed=0; break;
			case 2: speed=-speed; ox=-ox; ox-=12;yspeed=0; oy=5; break;
			case 3: speed=0;yspeed=-yspeed;oy=-oy; oy-=8;ox=0; break;
			case 4: yspeed=0; ox+=20; oy=5;break;
			case 5: speed=-speed;yspeed = -yspeed;ox=-ox;ox-=5; oy=-oy;oy-=5;break;
			case 6: yspeed = -yspeed; ox+=16; oy=-oy; oy-=5;break;
			case 7: speed=-speed;ox=-ox; ox-=5;oy+=20;break;
			case 8: ox+=16;oy+=20; break;
		}
		
		
		p.x = unit.worldX + ox;
		p.y = unit.worldY + oy;
		
		p.vx = speed;
		p.vy = yspeed;
		p.gravity = 0;
		p.life = 3;
		p.size =0;
		
		return p;
	}
	
	private void initParticles(int x,int y)
	{
		facing = unit.facingDir;
		particles = new Particle[10];
		
		byte nextDir = 0;
		byte preDir = 0;
			// Only indices 1 to 6 have both neighbours inside the array. For example, facing 4 at
			// index 3 gives preDir 6 and nextDir 8.
			for (int i = 1 ; i < 7 ; ++i)
			{
				if (facing == neighbors[i])
				{
					preDir = neighbors[i - 1];
					nextDir = neighbors[i + 1];
				}
			}
			
			// The two ends of the ring wrap: 5 sits between 2 and 3, and 2 sits between 7 and 5.
			if (facing ==  5) { preDir = 2; nextDir = 3; }
			if (facing ==  2) { nextDir = 5; preDir = 7; }
		
			if(kind == -1)
			for(int i = 0; i< particles.length; ++i)
			{
					particles[i] =  new Particle();
					// nextInt() % 5 is signed, so sparks start up to 4 pixels either side of (x,
					// y). vx falls in -359..361 and vy in -179..181.
					particles[i].x = x + (game.random.nextInt()%5 );
					particles[i].y = y + (game.random.nextInt()%5) ;
					
					particles[i].vx =((game.random.nextInt()%10) * 40)+1;
					particles[i].vy = ((game.random.nextInt()%10) * 20)+1;
					particles[i].gravity = 100;
					particles[i].life = 10;
					particles[i].size = 1 + (Math.abs(game.random.nextInt())%2); 
					
					

			}
			else
			{
				
				 // Kinds with no case below leave all ten slots null, so the first update ends the
				 // effect.
				 byte level = (byte) GameCanvas.levelTable[kind];
				
					switch (kind) 
					{
					case 3:
						 // Two stationary particles along the facing, the second offset by 10
						 // pixels; they keep the default life of 3 ticks.
						 particles = new Particle[2];
						 particles[0] = spawn(facing,0,0,0 ,0);
						 particles[1] = spawn(facing,10,10,0, 0);
						
					break;
					
					case 4:
						// With level capped at 5, the leading particle moves one step faster and
						// lives twice as long. For example, level 3 gives speeds 4 and 3 and lives
						// of 6 and 3 ticks. Level 0 gives both a life of 0, so they count as dead
						// at once.
						if(level > 5)
							level = 5;
						particles = new Particle[2];
						 particles[0] = spawn(facing,0,0,level + 1 ,level + 1);
						 particles[1] = spawn(facing,10,10,level  ,level);
						 particles[0].life = 2 * level;
						 particles[1].life = 1 * level;
						break;
						
					case 5:
				
						// Up to 5 stationary particles are stepped 10 pixels apart into the
						// ten-slot array; the unused slots stay null and count as dead.
						if(level > 5)
							level = 5;
						
							for(int i = 0; i<level; ++i)
							{
								particles[i] = spawn(facing,i*10,i*10,0 ,0);
								
							}
						break;
						
						case 6:
							// max = 1 + level/3 sets which direction pairs fire. Levels 0 to 2
							// fire only the facing, 3 to 5 add preDir, and 6 to 8 add nextDir too,
							// since that pair needs max to be exactly 3. For example, level 4
							// gives four slots.
							byte max = 1;
							max+=level/3;
							
							 particles = new Particle[2*max];
							 
							 
							    particles[0] = spawn(facing,0,0,2 ,2);
								particles[1] = spawn(facing,10,10,2,2);
							
								if(max > 1)
								{
								particles[2] = spawn(preDir,0,0,2,2);
								particles[3] = spawn(preDir,10,10,2, 2);
								}
								
								if(max == 3)
								{
									particles[4] = spawn(nextDir,0,0,2,2);
									particles[5] = spawn(nextDir,10,10,2, 2);
								}
							
							
								
								break;
							
							
						case 7:
							 // One particle runs along each of the eight ring directions and lives
							 // 3 + level ticks.
							 particles = new Particle[neighbors.length];
							for(int i = 0; i < neighbors.length; ++i)
							{
								particles[i] = spawn(neighbors[i],0,0,2,2);
								particles[i].life = 3 + level;
								
							}
							
							
							break;
					}
					
					
			}
			
			
	}
	
	public void update()
	{
		if(!finished)
		{
			frame++;	
			
			
			int totalDead = 0;
				if(particles!=null && particles.length>0)
				{
				for(int i = 0; i<  particles.length; ++i )
				{
					
					if(particles[i] != null)
					{
						if(particles[i].life>0)
							if(kind == -1)
							{
								if(particles[i]!=null)
								if(particles[i].life>0)
								{
									// Spark velocities are scaled: vx/200 and vy/100 pixels a
									// tick, so vy 181 moves 1 pixel down and anything under 100
									// moves nothing vertically.
									particles[i].x+=particles[i].vx/200;
									particles[i].y+=particles[i].vy/100;
									
									
									//calc gravity for the sparks
									int div =((Math.abs(game.random.nextInt())+1)%20); 
									
									if(div == 0)div =1;
									particles[i].vy+=particles[i].gravity/div;
									particles[i].life--;
								}

							}
							else
							{
								particles[i].x+=particles[i].vx;
								particles[i].y+=particles[i].vy;
								particles[i].life--;
								
								// Hits are tested only when the unit's mirror is 1 and the game
								// state is 11. The scan starts at sprite index 1 and tests the
								// centre of the particle's frame against each valid sprite's body.
								if (unit.mirror == 1)
								for(int j =1 ;j<GameCanvas.sprites.size() ; ++j)
								{
									Sprite m =(Sprite)GameCanvas.sprites.elementAt(j);
									if(game.isValid(m))
									if(GameCanvas.state ==  11)
										if(m.containsBody(particles[i].x + frames[0].getWidth()/2,
												particles[i].y + frames[0].getHeight()/2))
									{
										// particle hit impact sprite
										
										int prob = Math.abs(game.random.nextInt()%100)+1;
										// prob is 1..100, so hitChance acts as a percent chance,
										// e.g. 30 hits three times in ten.
										if(prob<=GameCanvas.player.hitChance)
										{
											// Damage is the kind's attackDamage plus a tenth of
											// the player's attackPower; for example, attackPower
											// 45 adds 4.
											m.hpCurrent -=(game.attackDamage(kind)+  GameCanvas.player.attackPower/10  ) ;
										
										}
										
										// A kind 4 particle loses 5 life per hit instead of
										// stopping, so one with life left keeps moving and can
										// strike again on later ticks.
										if(kind !=  4)
											particles[i].life = 0;
										else
											particles[i].life-=5;
										
										
										if(m.initX > 0)
											m.clearBarTimer();
										
										if(m.hpCurrent <= 0)
										{
											game.removeSprite(m,m.mapId);
										}
										
										// Each particle damages at most one sprite per tick.
										break;
									}
								}

							}
						
						else
							totalDead++;
						
						
						
					}
					else
						totalDead++;
				}
			
				// Null slots count as dead too, so the effect ends once every filled slot holds a
				// spent particle.
				if(totalDead >= particles.length)
				{
					// A particle whose life reaches 0 during a tick is only counted dead on the
					// next call, so finishing lags by one tick.
					finished = true;
					frames = null; // destroy
					particles = null;
					System.gc();
				}
				}
			
		}
	}
	
	/**
	 * Draws every live particle shifted by the render origin, using the facing captured when the
	 * particles were made. Sparks are red squares of their own size.
	 */
	public void paint(Graphics g,int renderX,int renderY)
	{
		
			if(particles != null && !finished)
			for(int i = 0; i<particles.length; ++ i)
			if(particles[i] != null)
				if(particles[i].life > 0 )
				{
					if(kind == -1)
					{
						g.setColor(0xFF0000);
						g.fillRect(particles[i].x+ renderX, particles[i].y + renderY,particles[i].size,particles[i].size);
					
					}
					else
					{

						int frameIndex = 0;
						int transform =0;
							// Facings above 4 use frame 1. With a single frame this is clamped to
							// frame 0, and the transform is dropped.
							if(facing > 4)
							{
								frameIndex = 1;
							}
							// Straight facings 1 to 4 and diagonal facings 5 to 8 run through the
							// same rotations: 1 and 7 unrotated, then 90, 180 and 270 degrees for
							// 2 and 5, 3 and 6, and 4 and 8.
							switch (facing) 
							{
								case 1: transform = 0; break;
								case 2: transform = GameCanvas.rotate90Transform; break;
								case 3: transform = GameCanvas.rotate180Transform; break;
								case 4: transform = GameCanvas.rotate270Transform; break;
								case 5: transform = GameCanvas.rotate90Transform; break;
								case 6: transform = GameCanvas.rotate180Transform; break;
								case 7: transform = 0; break;
								case 8: transform = GameCanvas.rotate270Transform; break;
							}
							
							if(frameIndex >= frames.length)
								frameIndex = frames.length - 1;
							
							if(frames.length == 1)
								transform = 0;
							
							GameCanvas.drawImageTransformed(g,frames[frameIndex],particles[i].x+ renderX, particles[i].y + renderY,transform );
					}
					
				}
		
	}
}
