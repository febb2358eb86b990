/**
 * One moving point of an AttackEffect: position, speed, gravity, remaining updates and size.
 */
public class Particle {

    int x;
    int y;
    int vx;
    int vy;
    int gravity;
    int life;
    int size;
}
