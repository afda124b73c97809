/**
 * One boxer's state. Timers count down once per update(). isRival, which FightScreen sets on its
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
            byte stance;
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
            boolean isRival = false;
            byte character;
            byte power;
            byte specialCount;
            byte reviveCount;
            byte attackSide;
            byte attackFrames;
            boolean wasHit;
            byte cooldown;
            short stateTimer;
            short specialTimer;
            short recoverTimer;
            byte lockTimer;
            byte effectTimer;
            byte roundFlag;
            byte sparkFrame = -1;
            byte counter;

            static final byte ACTION_IDLE = 0;
            static final byte ACTION_STEP = 1;
            static final byte ACTION_PUNCH = 2;
            static final byte ACTION_KICK = 3;
            static final byte ACTION_BLOCK = 4;
            static final byte ACTION_HIT = 5;
            static final byte ACTION_KNOCKDOWN = 6;
            static final byte ACTION_GET_UP = 7;
            static final byte ACTION_DODGE = 8;
            static final byte ACTION_TAUNT = 9;
            static final byte ACTION_SPECIAL_MOVE = 35;
            static final byte ACTION_CHARGE = 10;
            static final byte ACTION_SWING = 11;
            static final byte ACTION_THROW = 12;
            static final byte ACTION_HEAVY_HIT = 13;
            static final byte ACTION_DIZZY = 14;
            static final byte ACTION_ITEM_USE = 15;
            static final byte ACTION_WIN = 16;
            static final byte ACTION_LOSE = 17;
            /**
             * applyAction has no branch for 31 to 34, so these only reach stance through
             * queueAction.
             */
            static final byte ACTION_SPECIAL_START = 31;
            static final byte ACTION_SPECIAL_HOLD = 32;
            static final byte ACTION_SPECIAL_RELEASE = 33;
            static final byte ACTION_SPECIAL_END = 34;
            static final byte ACTION_CHARGE_HOLD = 10;
            /**
             * Aliases share values (PUNCH_LIGHT and PUNCH_HEAVY are KICK, KICK_LIGHT and
             * KICK_HEAVY are BLOCK, GUARD_HIT is KNOCKDOWN), so they take exactly the branches of
             * their targets; RESCUE (36) has no branch of its own.
             */
            static final byte ACTION_PUNCH_LIGHT = ACTION_KICK;
            static final byte ACTION_KICK_LIGHT = ACTION_BLOCK;
            static final byte ACTION_KICK_HEAVY = ACTION_BLOCK;
            static final byte ACTION_PUNCH_HEAVY = ACTION_KICK;
            static final byte ACTION_RESCUE = ACTION_SPECIAL_MOVE + 1;
            static final byte ACTION_GUARD_HIT = ACTION_KNOCKDOWN;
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
             * Side 1 is punch and 2 is kick; values above 2 are ignored. attackFrames restarts at
             * 1, which restarts the hit check below.
             */
            public void setAttackSide( byte side ) {
                    if( side > 2 ) 
                        return;
                    attackSide = side;
                    this.attackFrames = 1;
            }

            /**
             * Runs once per game step; the order matters because several blocks call setAction
             * and reset stance.
             */
            public void update() {
                    if( cooldown > 0 ) cooldown--;
                     
                    recoverTimer--;
                    if (recoverTimer<0) recoverTimer= 0;
                    // Caps power without the WIN trigger that addPower fires.
                    if (power>60) power=60;
                    
                    // When a one-shot animation finishes, the fighter goes idle. The player gets
                    // stateTimer 5, which refuses PUNCH, KICK, BLOCK, HIT and LOSE for 5 updates;
                    // the rival gets 1.
                    if( animator.state == 1 && action != 0 ) {
                            if( isRival ) setAction( ACTION_IDLE );
                                                else applyAction(ACTION_IDLE, 5 );
                    }

                    // attackFrames is 2 on the first update after the attack starts, so the hit
                    // check at 4 runs on the third update and the window closes when it passes 8.
                    if( this.attackSide != 0 ) {
                            attackFrames++;
                            if( attackFrames > 8 ) 	{
                                    // During a special release with time left, the attack
                                    // alternates punch and kick, and setAttackSide restarts the
                                    // count, so a new hit lands every 8 updates.
                                    if( specialTimer > 0 && stance == ACTION_SPECIAL_RELEASE ) {
                                            if ( attackSide == 1 ) {
                                                    // switch to kick
                                                    action = ACTION_KICK;
                                                    setAttackSide( (byte)2 );
                                                    animator.setAnimation( 21, true );
                                            } else {
                                                   // switch to punch
                                                    action = ACTION_PUNCH;			
                                                    setAttackSide( (byte)1 );	
                                                    animator.setAnimation( 4, true );				
                                            }					
                                    } else 	{
                                        // Clearing attackSide is what lets a new PUNCH or KICK be
                                        // accepted.
                                        attackSide   = 0;
                                        attackFrames = 0;
                                        if( isRival ) setAction( ACTION_IDLE );
                                                else applyAction( ACTION_IDLE ,5 );
                                    }
                            }
                    }

                    // Only these actions return to idle when stateTimer runs out; block, hit and
                    // dodge wait for their one-shot animation at the top.
                    if( stateTimer > 0 ) {
                            --stateTimer;
                            if( stateTimer == 0 ) {
                                    switch( action ) {
                                    case ACTION_KNOCKDOWN:                                            
                                    case ACTION_SWING:
                                    case ACTION_CHARGE:
                                    case ACTION_STEP:
                                    case ACTION_GET_UP:
                                            if( isRival ) setAction( ACTION_IDLE ); else applyAction( ACTION_IDLE ,5 );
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

                    // When the special runs out, the fighter goes idle first and stance is cleared
                    // after, so the idle animation is still chosen from the old stance.
                    if( specialTimer > 0 ) {
                            specialTimer--;
                            if( this.specialTimer == 0 ) {
                                    setAction( ACTION_IDLE );
                                    stance = 0;
                            }
                    }

                    if( effectTimer > 0 ) {
                            effectTimer--;
                            if( this.attackSide == 0 ) {
                                    // With heldItem 5 this fires at 3 and again at 1, because the
                                    // check for 1 sits in the else branch.
                                    if ( heldItem == 5 && effectTimer == 3 ) {
                                            if ( isRival ) {
                                                   screen.setHitFacing(true);
                                            } else {
                                                   screen.setHitFacing(false);
                                            }					
                                    } else {
                                            if ( effectTimer == 1 ) {
                                                    if ( isRival ) {
                                                            screen.setHitFacing(true);
                                                    } else {
                                                            screen.setHitFacing(false);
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

                    // counter is set to 6 by SPECIAL_END and returns the fighter to idle once it
                    // runs out.
                    if( counter > 0 ) {
                            counter--;
                            if( counter < 1 ) {	
                                    setAction( ACTION_IDLE );
                                    stance = 0;
                            }
                    }

                    if( this.attackFrames > 0 ) {
                          // The hit connects when the screen's pickupOnLeft for this side is true
                          // with a punch or false with a kick. Zeroing pickupTimers lets one
                          // attack score at most once.
                          if ( this.attackFrames == 4  )  {
                                byte damage = 0;
                                if( isRival ) {
                                    if( ( screen.pickupOnLeft[ 1 ]  && attackSide == 1 ) || ( screen.pickupOnLeft[1] == false && attackSide == 2 ) ){
                                        damage = screen.pickupTimers[ 1 ];
                                    } 
                                } else if( ( screen.pickupOnLeft[ 0 ] && attackSide == 1 ) || ( screen.pickupOnLeft[0] == false && attackSide == 2 ) )
                                    damage = screen.pickupTimers[ 0 ];
                                if( damage > 0 )  {
                                    int k=0;
                                    boolean b = false;
                                    if( isRival ) {
                                            screen.pickupTimers[ 1 ] = 0;
                                            b = screen.pickupRare[1];
                                    } else {
                                            screen.pickupTimers[ 0 ] = 0;
                                            b = screen.pickupRare[ 0 ];
                                    }
                                    // A flash hit adds 50 up to maxHp and empties the
                                    // opponent's bar; any other landed hit gives an item.
                                    if ( b ) {
                                            hp += 50;
                                            if ( hp > maxHp ) hp = maxHp;
                                            if( isRival ) screen.playerBurstFrame = 0; else screen.enemyBurstFrame = 0;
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
                    if ( ( this.action == ACTION_SPECIAL_MOVE || this.action == ACTION_THROW ) && this.screen.frameTick > 20 ) {
                            this.screen.frameTick = 0;
                            this.setAction(this.ACTION_IDLE);
                    }
            }

            /**
             * hp, attackSide, specialTimer, effectTimer and heldItem are kept across reset.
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
                this.counter = 0;
                // Sets stateTimer to 1. stance is cleared only after this, so the idle animation
                // still depends on the previous stance.
                setAction( this.ACTION_IDLE);
                stance = 0;
            }

            /**
             * Gated actions return early without changing action or stateTimer. Most branches
             * override duration; IDLE, PUNCH, KICK, LOSE, TAUNT, WIN, THROW, ITEM_USE, DIZZY,
             * HEAVY_HIT and SPECIAL_MOVE keep the caller's value.
             */
            public void applyAction( byte action, int duration ) {
                    // Without an animator nothing changes, not even action.
                    if( animator == null ) return;
                    if ( action == ACTION_IDLE ) {
                            if ( stance == ACTION_SPECIAL_START ) {
                                    this.animator.setAnimation( 14, true );
                                    // Resumes animation 14 at elapsed unitCountsD[character] - 1,
                                    // so the next advance looks up step unitCountsD[character].
                                    this.animator.elapsed = (short)( GameConstants.unitCountsD[ this.character ] - 1);							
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
                    } else if ( action == ACTION_STEP ){
                            if ( isRival ) {
                                    duration = 0;
                                    lockTimer = 0;                                    				
                            } else {
                                    duration = 0;
                                    lockTimer = 0;
                            }						
                            // With stateTimer 0 and a looping animation, nothing in update ends a
                            // STEP; another action must replace it.
                            this.animator.setAnimation( 3, true );
                    } else if ( action == ACTION_PUNCH ) {
                            // A punch is refused while stateTimer runs or an attack is active, but
                            // not by lockTimer; only the player's punch sets lockTimer.
                            if ( stateTimer > 0 ) return;
                            if ( attackSide != 0 ) return;		
                            if ( !isRival ) {lockTimer = GameConstants.fourRow[0];}
                            this.setAttackSide ( (byte)1 );
                            this.animator.setAnimation( 4, true );
                    } else if ( action == ACTION_KICK ){
                            if ( stateTimer > 0 ) return;
                            if ( attackSide != 0 ) return;		
                            if ( !isRival ) {lockTimer = GameConstants.fourRow[0] ;}
                            this.setAttackSide( (byte)2 );
                            this.animator.setAnimation( 21, true );
                    } else if ( action == ACTION_BLOCK ){
                            // BLOCK and HIT are refused while either timer runs and then set both
                            // timers, so repeats are spaced out as worked through at the lockTimer
                            // countdown.
                            if ( stateTimer > 0 ) return;
                            if ( lockTimer > 0 ) return;	
                            if ( isRival ) {
                                    duration = 4;
                                    lockTimer = 3;
                            } else {
                                    duration = 4;
                                    lockTimer = 3;
                            }								
                            this.animator.setAnimation( 5, false );
                    } else if ( action == ACTION_HIT ) {
                            if ( stateTimer > 0 ) return;
                            if ( lockTimer > 0 ) return;	
                            if ( isRival ) {
                                    duration = 4;
                                    lockTimer = 3;
                            } else {
                                    duration = 4;
                                    lockTimer = 3;
                            }								
                            this.animator.setAnimation( 22, false );
                    } else if ( action == ACTION_KNOCKDOWN ){
                            if ( !isRival ) {lockTimer = GameConstants.fourRow[0] ;}
                            this.roundFlag = 0;
                            duration = 4;
                            // Knockdown and get-up are never refused. The 2,2 shake gives three
                            // offset steps, and stateTimer 4 returns the fighter to idle through
                            // the switch in update.
                            this.animator.shake( true,  true, 2, 2 );
                            this.animator.setAnimation( 18, true );
                    }  else if ( action == ACTION_GET_UP ){
                            if ( !isRival ) {lockTimer = GameConstants.fourRow[0] ;}
                            this.roundFlag = 0;
                            duration = 4;
                            this.animator.shake( true, true, 2, 2 );
                            this.animator.setAnimation( 23, true );
                    }  else if ( action == ACTION_LOSE ) {
                            if ( stateTimer > 0  ) return;
                            if ( lockTimer > 0 ) return;
                            // LOSE keeps the caller's duration as stateTimer, so setAction
                            // leaves it at 1.
                            this.lockTimer = 5;
                            this.animator.setAnimation( 11, false );
                    } else if ( action == ACTION_TAUNT ) {	// "TAUNT"
                            reviveCount++;
                            this.animator.setAnimation( 9, true );
                    } else if ( action == ACTION_SPECIAL_MOVE ) {
                            // The timeout in update ends this once the screen's frameTick passes
                            // 20.
                            this.screen.frameTick = 0;
                            this.animator.setAnimation( 9, true );
                    } else if ( action == ACTION_DODGE ) {
                            duration = 4;
                            lockTimer = 3;
                            this.animator.setAnimation( 15, false );
                    } else if ( action == ACTION_WIN ) {
                            if ( isRival ) {
                                // A rival with character 7 still switches action to WIN but keeps
                                // its current animation and lockTimer.
                                if ( character != 7 ) {
                                    lockTimer = 6;
                                    animator.setAnimation( 10, false );
                                }
                            }  else {
                                lockTimer = 6;
                                animator.setAnimation( 10, false );
                            }
                    } else if ( action == ACTION_THROW ) {
                            screen.frameTick = 0;
                            lockTimer = GameConstants.fourRow[0];
                            this.animator.setAnimation( 14, true );
                    } else if ( action == ACTION_CHARGE ) {
                            duration = 8;
                            lockTimer = GameConstants.fourRow[0];          
                            lockTimer = GameConstants.fourRow[0];
                            animator.setAnimation( 13, true );					
                    } else if ( action == ACTION_SWING ) {
                            duration = 8;
                            lockTimer = GameConstants.fourRow[0];
                            // Fighters 5 and 6 play the swing once and return to idle when it
                            // finishes; the others loop until stateTimer 8 runs out.
                            if ( character == 6 || character == 5 ) {
                                    this.animator.setAnimation( 12, false );	
                            } else {
                                    this.animator.setAnimation( 12, true );	
                            }				
                    } else if ( action == ACTION_ITEM_USE ) {
                            if ( character == 7 || character == 4 ) {
                                    this.animator.setAnimation( 6, true );
                            } else {
                                    this.animator.setAnimation( 20, true );		
                            }				
                    } else if ( action == ACTION_DIZZY ) {
                            // A rival ignores DIZZY entirely.
                            if ( isRival ) return;
                            roundFlag = 0;
                            this.animator.setAnimation( 17, true );
                    } else if( action == ACTION_HEAVY_HIT ) {
                            this.animator.setAnimation( 17, true );
                    } else {			
                            // Unhandled codes become the stance with specialTimer 0 and leave
                            // action and stateTimer as they were.
                            FightScreen.log("else state");
                            queueAction( action );                                            
                            return;
                    }
                    stateTimer = (short)duration;
                    this.action = action;
            }

            public void setAction( byte action ) {
                    if( isRival ) {
                            // The random recoverTimer goes to the screen's current enemy fighter,
                            // not necessarily this one, and is set even if applyAction then
                            // refuses the action.
                            if ( action ==  ACTION_DODGE || action == ACTION_HIT || action == ACTION_BLOCK ) {
                                    short time = (short)GameCanvas.randomInt( GameConstants.threeRow[0]); 
                                    screen.enemies[screen.enemyIndex].recoverTimer = time;
                            }
                    }
                    applyAction( action, 1 );
            }

            /**
             * Sets stance and specialTimer; with duration 0, as from queueAction, the specialTimer
             * countdown in update never fires.
             */
            public void setActionTimed( byte action, int duration ) {
                    if ( action == ACTION_SPECIAL_START || action == ACTION_SPECIAL_HOLD ) {
                    } else if ( action == ACTION_SPECIAL_RELEASE ) {
                            // The release lasts 36 updates and starts a punch or kick directly,
                            // bypassing applyAction's gates, so stateTimer and lockTimer are left
                            // as they were.
                            duration = 36;
                            if (GameCanvas.randomInt(100) < 50){
                                this.action = ACTION_KICK;
                                this.setAttackSide( (byte)2 );
                                this.animator.setAnimation( 21, true );                                    
                            }
                            else {
                                this.action = ACTION_PUNCH;			
                                this.setAttackSide( (byte)1 );	
                                this.animator.setAnimation( 4, true );				
                            }
                    } else if ( action == ACTION_SPECIAL_END ){
                            // Returns the fighter to idle through counter after 6 updates.
                            counter = 6;
                    }
                    stance = action;
                    specialTimer = (short)duration;			
            }

            public void queueAction( byte action ) {
                    setActionTimed( action, 0 );
            }

            /**
             * power is a byte, so power + val above 127 wraps negative and skips the cap; e.g.
             * 60 + 100 gives -96.
             */
            public void addPower( int val ) {
                    byte oldEnergy = power;
                    power += val;
                    if ( power > 60 ) power = 60;
                    // WIN fires only on reaching 60 from below, not when power was already at 60.
                    if ( oldEnergy < 60 && power == 60 )
                            this.setAction( ACTION_WIN );
            }
    }
