/**
 * One boxer's state. Timers count down once per update(). isPlayer, which FightScreen sets on its
 * players, picks slot 1 of the screen's two-slot arrays; the opponents use slot 0.
 */
class Fighter {
            SpriteAnimator animator;
            GameCanvas canvas;
            FightScreen screen;
            boolean isReady;
            int hp;
            int maxHp = 1;
            byte action;
            byte effect;
            short attack;
            short defense;
            byte comboCount;
            byte hitCount;
            byte guardTime;
            byte kickTimer;
            byte dodgeChance, blockChance, counterChance, attackChance;
            byte item = -1;
            byte usedItem = -1;
            byte heldItem = -1;
            boolean isPlayer = false;
            byte character;
            byte power;
            byte specialCount;
            byte reviveCount;
            byte dodgeSide;
            byte dodgeStep;
            boolean wasHit;
            byte cooldown;
            short stateTimer;
            short effectDuration;
            short recoverTimer;
            byte lockTimer;
            byte effectTimer;
            byte roundFlag;
            byte sparkFrame = -1;
            byte recoilTimer;

            static final byte ACTION_IDLE = 0;
            static final byte ACTION_BLOCK = 1;
            static final byte ACTION_DODGE_LEFT = 2;
            static final byte ACTION_DODGE_RIGHT = 3;
            static final byte ACTION_PUNCH_LEFT = 4;
            static final byte ACTION_PUNCH_RIGHT = 5;
            static final byte ACTION_KNOCKED_LEFT = 6;
            static final byte ACTION_KNOCKED_RIGHT = 7;
            static final byte ACTION_POWER_PUNCH = 8;
            static final byte ACTION_DOWN = 9;
            static final byte ACTION_DIZZY = 35;
            static final byte ACTION_BLAST_HIT = 10;
            static final byte ACTION_WATER_HIT = 11;
            static final byte ACTION_INK_HIT = 12;
            static final byte ACTION_HEAVY_HIT = 13;
            static final byte ACTION_TAUNT = 14;
            static final byte ACTION_TAG_OUT = 15;
            static final byte ACTION_WIN = 16;
            static final byte ACTION_THROW_ITEM = 17;
            /**
             * applyAction has no branch for 31 to 34, so these only reach effect through
             * setEffect.
             */
            static final byte EFFECT_INK = 31;
            static final byte ACTION_SPECIAL_HOLD = 32;
            static final byte EFFECT_SLIP = 33;
            static final byte EFFECT_BLOCK_RECOIL = 34;
            static final byte ACTION_CHARGE_HOLD = 10;
            /**
             * Aliases share values (PUNCH_LIGHT and PUNCH_HEAVY are DODGE_RIGHT, KICK_LIGHT and
             * KICK_HEAVY are PUNCH_LEFT, GUARD_HIT is KNOCKED_LEFT), so they take exactly the
             * branches of their targets; RESCUE (36) has no branch of its own.
             */
            static final byte ACTION_PUNCH_LIGHT = ACTION_DODGE_RIGHT;
            static final byte ACTION_KICK_LIGHT = ACTION_PUNCH_LEFT;
            static final byte ACTION_KICK_HEAVY = ACTION_PUNCH_LEFT;
            static final byte ACTION_PUNCH_HEAVY = ACTION_DODGE_RIGHT;
            static final byte ACTION_RESCUE = ACTION_DIZZY + 1;
            static final byte ACTION_GUARD_HIT = ACTION_KNOCKED_LEFT;
            public Fighter() {
            }
            
            public Fighter(GameCanvas G,FightScreen screen){
                canvas=G;
                this.screen=screen;
            }
            public void release() {
                this.animator=null;
                this.canvas=null;
                this.screen =null;
            }

            /**
             * Side 1 is left and 2 is right; values above 2 are ignored. dodgeStep restarts at
             * 1, which restarts the pickup check below.
             */
            public void setDodgeSide( byte side ) {
                    if( side > 2 ) 
                        return;
                    dodgeSide = side;
                    this.dodgeStep = 1;
            }

            /**
             * Runs once per game step; the order matters because several blocks call setAction
             * and reset effect.
             */
            public void update() {
                    if( cooldown > 0 ) cooldown--;
                     
                    recoverTimer--;
                    if (recoverTimer<0) recoverTimer= 0;
                    // Caps power without the WIN trigger that addPower fires.
                    if (power>60) power=60;
                    
                    // When a one-shot animation finishes, the fighter goes idle. The enemy gets
                    // stateTimer 5, which refuses DODGE, PUNCH and THROW_ITEM for 5 updates;
                    // the player gets 1.
                    if( animator.state == 1 && action != 0 ) {
                            if( isPlayer ) setAction( ACTION_IDLE );
                                                else applyAction(ACTION_IDLE, 5 );
                    }

                    // dodgeStep is 2 on the first update after the dodge starts, so the pickup
                    // check at 4 runs on the third update and the dodge ends when it passes 8.
                    if( this.dodgeSide != 0 ) {
                            dodgeStep++;
                            if( dodgeStep > 8 ) 	{
                                    // While a slip has time left, the fighter alternates
                                    // dodging left and right, and setDodgeSide restarts the
                                    // count, so a new dodge starts every 8 updates.
                                    if( effectDuration > 0 && effect == EFFECT_SLIP ) {
                                            if ( dodgeSide == 1 ) {
                                                    // switch to the right
                                                    action = ACTION_DODGE_RIGHT;
                                                    setDodgeSide( (byte)2 );
                                                    animator.setAnimation( 21, true );
                                            } else {
                                                   // switch to the left
                                                    action = ACTION_DODGE_LEFT;			
                                                    setDodgeSide( (byte)1 );	
                                                    animator.setAnimation( 4, true );				
                                            }					
                                    } else 	{
                                        // Clearing dodgeSide is what lets a new DODGE_LEFT or
                                        // DODGE_RIGHT be accepted.
                                        dodgeSide   = 0;
                                        dodgeStep = 0;
                                        if( isPlayer ) setAction( ACTION_IDLE );
                                                else applyAction( ACTION_IDLE ,5 );
                                    }
                            }
                    }

                    // Only these actions return to idle when stateTimer runs out; the punches
                    // wait for their one-shot animation at the top.
                    if( stateTimer > 0 ) {
                            --stateTimer;
                            if( stateTimer == 0 ) {
                                    switch( action ) {
                                    case ACTION_KNOCKED_LEFT:                                            
                                    case ACTION_WATER_HIT:
                                    case ACTION_BLAST_HIT:
                                    case ACTION_BLOCK:
                                    case ACTION_KNOCKED_RIGHT:
                                            if( isPlayer ) setAction( ACTION_IDLE ); else applyAction( ACTION_IDLE ,5 );
                                            break;
                                    }
                            }
                    }

                    // lockTimer counts down only once stateTimer is 0, including the update in
                    // which it reaches 0; stateTimer 4 with lockTimer 3 clears both after 6
                    // updates.
                    if( stateTimer <= 0 ) {
                            if ( lockTimer > 0 ) lockTimer--;
                    }

                    // When the effect runs out, the fighter goes idle first and effect is cleared
                    // after, so the idle animation is still chosen from the old effect.
                    if( effectDuration > 0 ) {
                            effectDuration--;
                            if( this.effectDuration == 0 ) {
                                    setAction( ACTION_IDLE );
                                    effect = 0;
                            }
                    }

                    if( effectTimer > 0 ) {
                            effectTimer--;
                            if( this.dodgeSide == 0 ) {
                                    // With heldItem 5 this fires at 3 and again at 1, because the
                                    // check for 1 sits in the else branch.
                                    if ( heldItem == 5 && effectTimer == 3 ) {
                                            if ( isPlayer ) {
                                                   screen.applyItem(true);
                                            } else {
                                                   screen.applyItem(false);
                                            }					
                                    } else {
                                            if ( effectTimer == 1 ) {
                                                    if ( isPlayer ) {
                                                            screen.applyItem(true);
                                                    } else {
                                                            screen.applyItem(false);
                                                    }
                                            }
                                    }					
                            }
                    }

                    // Starting from 0, the item effect lasts 12 updates before going back to -1.
                    if( sparkFrame >= 0 ){
                            sparkFrame++;
                            if( sparkFrame >= 12 ) {
                                    sparkFrame = -1;
                            }
                    }

                    // recoilTimer is set to 6 by BLOCK_RECOIL and returns the fighter to idle once
                    // it runs out.
                    if( recoilTimer > 0 ) {
                            recoilTimer--;
                            if( recoilTimer < 1 ) {	
                                    setAction( ACTION_IDLE );
                                    effect = 0;
                            }
                    }

                    if( this.dodgeStep > 0 ) {
                          // The pickup is collected when the screen's pickupOnLeft for this side is
                          // true with a left dodge or false with a right one. Zeroing pickupTimers
                          // lets one pickup be collected at most once.
                          if ( this.dodgeStep == 4  )  {
                                byte pickupTime = 0;
                                if( isPlayer ) {
                                    if( ( screen.pickupOnLeft[ 1 ]  && dodgeSide == 1 ) || ( screen.pickupOnLeft[1] == false && dodgeSide == 2 ) ){
                                        pickupTime = screen.pickupTimers[ 1 ];
                                    } 
                                } else if( ( screen.pickupOnLeft[ 0 ] && dodgeSide == 1 ) || ( screen.pickupOnLeft[0] == false && dodgeSide == 2 ) )
                                    pickupTime = screen.pickupTimers[ 0 ];
                                if( pickupTime > 0 )  {
                                    int k=0;
                                    boolean rare = false;
                                    if( isPlayer ) {
                                            screen.pickupTimers[ 1 ] = 0;
                                            rare = screen.pickupRare[1];
                                    } else {
                                            screen.pickupTimers[ 0 ] = 0;
                                            rare = screen.pickupRare[ 0 ];
                                    }
                                    // A rare pickup adds 50 up to maxHp and starts the burst
                                    // on this fighter's bar; any other pickup gives an item.
                                    if ( rare ) {
                                            hp += 50;
                                            if ( hp > maxHp ) hp = maxHp;
                                            if( isPlayer ) screen.playerBurstFrame = 0; else screen.enemyBurstFrame = 0;
                                    } else {
                                        // k becomes the item: 8 and 9 stand, while 10 and anything
                                        // 11 or above become this fighter's own id; a roll of 1
                                        // gives 9, a roll of 2 gives character.
                                        k = GameCanvas.randomInt(7);
                                        k += 8;
                                        if (k>=11) k = this.character;
                                        if (k==10) k = this.character;
                                        item = (byte) k;
                                        FightScreen.log("get item = " + this.item);
                                    }
                                }
                          }
                    }

                    // frameTick belongs to the screen and is shared by both fighters; both actions
                    // zero it on entry, so either fighter starting one restarts the other's count.
                    if ( ( this.action == ACTION_DIZZY || this.action == ACTION_INK_HIT ) && this.screen.frameTick > 20 ) {
                            this.screen.frameTick = 0;
                            this.setAction(this.ACTION_IDLE);
                    }
            }

            /**
             * hp, dodgeSide, effectDuration, effectTimer and heldItem are kept across reset.
             */
            public void reset() {
                cooldown = 0;
                power = 0;
                specialCount = 0;
                reviveCount = 0;
                item = -1;
                usedItem = -1;
                stateTimer = 0;
                this.lockTimer = 0;
                this.recoverTimer = 0;
                this.roundFlag = 0;
                sparkFrame = -1;
                this.recoilTimer = 0;
                // Sets stateTimer to 1. effect is cleared only after this, so the idle animation
                // still depends on the previous effect.
                setAction( this.ACTION_IDLE);
                effect = 0;
            }

            /**
             * Gated actions return early without changing action or stateTimer. Most branches
             * override duration; IDLE, DODGE_LEFT, DODGE_RIGHT, THROW_ITEM, DOWN, WIN, INK_HIT,
             * TAG_OUT, TAUNT, HEAVY_HIT and DIZZY keep the caller's value.
             */
            public void applyAction( byte action, int duration ) {
                    // Without an animator nothing changes, not even action.
                    if( animator == null ) return;
                    if ( action == ACTION_IDLE ) {
                            if ( effect == EFFECT_INK ) {
                                    this.animator.setAnimation( 14, true );
                                    // Resumes animation 14 at elapsed footOffsets[character] - 1,
                                    // so the next advance looks up step footOffsets[character].
                                    this.animator.elapsed = (short)( GameConstants.footOffsets[ this.character ] - 1);							
                            } else {
                                    // Integer percentage; maxHp must stay nonzero. With
                                    // maxHp 200, hp 60 gives 30 and animation 6, while hp
                                    // 62 gives 31 and animation 2.
                                    if ( hp * 100 / maxHp > 30 ) {
                                            this.animator.setAnimation( 2, true );
                                    } else {
                                            this.animator.setAnimation( 6, true );
                                    }
                            }
                    } else if ( action == ACTION_BLOCK ){
                            if ( isPlayer ) {
                                    duration = 0;
                                    lockTimer = 0;                                    				
                            } else {
                                    duration = 0;
                                    lockTimer = 0;
                            }						
                            // With stateTimer 0 and a looping animation, nothing in update ends a
                            // BLOCK; another action must replace it.
                            this.animator.setAnimation( 3, true );
                    } else if ( action == ACTION_DODGE_LEFT ) {
                            // A dodge is refused while stateTimer runs or a dodge is active, but
                            // not by lockTimer; only the enemy's dodge sets lockTimer.
                            if ( stateTimer > 0 ) return;
                            if ( dodgeSide != 0 ) return;		
                            if ( !isPlayer ) {lockTimer = GameConstants.cooldowns[0];}
                            this.setDodgeSide ( (byte)1 );
                            this.animator.setAnimation( 4, true );
                    } else if ( action == ACTION_DODGE_RIGHT ){
                            if ( stateTimer > 0 ) return;
                            if ( dodgeSide != 0 ) return;		
                            if ( !isPlayer ) {lockTimer = GameConstants.cooldowns[0] ;}
                            this.setDodgeSide( (byte)2 );
                            this.animator.setAnimation( 21, true );
                    } else if ( action == ACTION_PUNCH_LEFT ){
                            // The punches are refused while either timer runs and then set both
                            // timers, so repeats are spaced out as worked through at the lockTimer
                            // countdown.
                            if ( stateTimer > 0 ) return;
                            if ( lockTimer > 0 ) return;	
                            if ( isPlayer ) {
                                    duration = 4;
                                    lockTimer = 3;
                            } else {
                                    duration = 4;
                                    lockTimer = 3;
                            }								
                            this.animator.setAnimation( 5, false );
                    } else if ( action == ACTION_PUNCH_RIGHT ) {
                            if ( stateTimer > 0 ) return;
                            if ( lockTimer > 0 ) return;	
                            if ( isPlayer ) {
                                    duration = 4;
                                    lockTimer = 3;
                            } else {
                                    duration = 4;
                                    lockTimer = 3;
                            }								
                            this.animator.setAnimation( 22, false );
                    } else if ( action == ACTION_KNOCKED_LEFT ){
                            if ( !isPlayer ) {lockTimer = GameConstants.cooldowns[0] ;}
                            this.roundFlag = 0;
                            duration = 4;
                            // Knocks to either side are never refused. The 2,2 shake gives three
                            // offset steps, and stateTimer 4 returns the fighter to idle through
                            // the switch in update.
                            this.animator.shake( true,  true, 2, 2 );
                            this.animator.setAnimation( 18, true );
                    }  else if ( action == ACTION_KNOCKED_RIGHT ){
                            if ( !isPlayer ) {lockTimer = GameConstants.cooldowns[0] ;}
                            this.roundFlag = 0;
                            duration = 4;
                            this.animator.shake( true, true, 2, 2 );
                            this.animator.setAnimation( 23, true );
                    }  else if ( action == ACTION_THROW_ITEM ) {
                            if ( stateTimer > 0  ) return;
                            if ( lockTimer > 0 ) return;
                            // THROW_ITEM keeps the caller's duration as stateTimer, so setAction
                            // leaves it at 1.
                            this.lockTimer = 5;
                            this.animator.setAnimation( 11, false );
                    } else if ( action == ACTION_DOWN ) {
                            reviveCount++;
                            this.animator.setAnimation( 9, true );
                    } else if ( action == ACTION_DIZZY ) {
                            // The timeout in update ends this once the screen's frameTick passes
                            // 20.
                            this.screen.frameTick = 0;
                            this.animator.setAnimation( 9, true );
                    } else if ( action == ACTION_POWER_PUNCH ) {
                            duration = 4;
                            lockTimer = 3;
                            this.animator.setAnimation( 15, false );
                    } else if ( action == ACTION_WIN ) {
                            if ( isPlayer ) {
                                // A player with character 7 still switches action to WIN but keeps
                                // its current animation and lockTimer.
                                if ( character != 7 ) {
                                    lockTimer = 6;
                                    animator.setAnimation( 10, false );
                                }
                            }  else {
                                lockTimer = 6;
                                animator.setAnimation( 10, false );
                            }
                    } else if ( action == ACTION_INK_HIT ) {
                            screen.frameTick = 0;
                            lockTimer = GameConstants.cooldowns[0];
                            this.animator.setAnimation( 14, true );
                    } else if ( action == ACTION_BLAST_HIT ) {
                            duration = 8;
                            lockTimer = GameConstants.cooldowns[0];          
                            lockTimer = GameConstants.cooldowns[0];
                            animator.setAnimation( 13, true );					
                    } else if ( action == ACTION_WATER_HIT ) {
                            duration = 8;
                            lockTimer = GameConstants.cooldowns[0];
                            // Fighters 5 and 6 play the water hit once and return to idle when it
                            // finishes; the others loop until stateTimer 8 runs out.
                            if ( character == 6 || character == 5 ) {
                                    this.animator.setAnimation( 12, false );	
                            } else {
                                    this.animator.setAnimation( 12, true );	
                            }				
                    } else if ( action == ACTION_TAG_OUT ) {
                            if ( character == 7 || character == 4 ) {
                                    this.animator.setAnimation( 6, true );
                            } else {
                                    this.animator.setAnimation( 20, true );		
                            }				
                    } else if ( action == ACTION_TAUNT ) {
                            // The player ignores TAUNT entirely.
                            if ( isPlayer ) return;
                            roundFlag = 0;
                            this.animator.setAnimation( 17, true );
                    } else if( action == ACTION_HEAVY_HIT ) {
                            this.animator.setAnimation( 17, true );
                    } else {			
                            // Unhandled codes become the effect with effectDuration 0 and leave
                            // action and stateTimer as they were.
                            FightScreen.log("else state");
                            setEffect( action );                                            
                            return;
                    }
                    stateTimer = (short)duration;
                    this.action = action;
            }

            public void setAction( byte action ) {
                    if( isPlayer ) {
                            // The random recoverTimer goes to the screen's current enemy fighter,
                            // not to this one, and is set even if applyAction then
                            // refuses the action.
                            if ( action ==  ACTION_POWER_PUNCH || action == ACTION_PUNCH_RIGHT || action == ACTION_PUNCH_LEFT ) {
                                    short time = (short)GameCanvas.randomInt( GameConstants.recoverTimes[0]); 
                                    screen.enemies[screen.enemyIndex].recoverTimer = time;
                            }
                    }
                    applyAction( action, 1 );
            }

            /**
             * Sets effect and effectDuration; with duration 0, as from setEffect, the
             * effectDuration countdown in update never fires.
             */
            public void setTimedEffect( byte newEffect, int duration ) {
                    if ( newEffect == EFFECT_INK || newEffect == ACTION_SPECIAL_HOLD ) {
                    } else if ( newEffect == EFFECT_SLIP ) {
                            // The slip lasts 36 updates and starts a dodge directly,
                            // bypassing applyAction's gates, so stateTimer and lockTimer are left
                            // as they were.
                            duration = 36;
                            if (GameCanvas.randomInt(100) < 50){
                                this.action = ACTION_DODGE_RIGHT;
                                this.setDodgeSide( (byte)2 );
                                this.animator.setAnimation( 21, true );                                    
                            }
                            else {
                                this.action = ACTION_DODGE_LEFT;			
                                this.setDodgeSide( (byte)1 );	
                                this.animator.setAnimation( 4, true );				
                            }
                    } else if ( newEffect == EFFECT_BLOCK_RECOIL ){
                            // Returns the fighter to idle through recoilTimer after 6 updates.
                            recoilTimer = 6;
                    }
                    effect = newEffect;
                    effectDuration = (short)duration;			
            }

            public void setEffect( byte newEffect ) {
                    setTimedEffect( newEffect, 0 );
            }

            /**
             * power is a byte, so power + val above 127 wraps negative and skips the cap; e.g.
             * 60 + 100 gives -96.
             */
            public void addPower( int val ) {
                    byte oldPower = power;
                    power += val;
                    if ( power > 60 ) power = 60;
                    // WIN fires only on reaching 60 from below, not when power was already at 60.
                    if ( oldPower < 60 && power == 60 )
                            this.setAction( ACTION_WIN );
            }
    }
