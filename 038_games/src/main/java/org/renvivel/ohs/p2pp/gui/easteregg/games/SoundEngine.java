/*
 * Synthesizes game audio on its own loop: four byte-coded music tracks trigger polyphonic voices
 * on four channels, and queued sound-effect sample arrays and a noise rumble are mixed in. The
 * stereo sum passes through soft clipping, delays, an echo and an eight-line feedback reverb, then
 * is written as 16-bit big-endian frames at 44000 Hz. initialize must succeed before run produces
 * anything, since it opens the line, loads the song patterns and builds the wave tables before
 * setting ready. Callers outside the loop change flags or the mixVoices slots, which run picks up
 * once per 256-frame buffer through syncVoices. Sound effects are rendered ahead of time by
 * loadSamples, which interprets a resource as a tree of effect nodes through applyEffect and its
 * helpers.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Implements Runnable so the mixing loop in run can be given a thread of its own; the fields
 * declared further down hold the filter, delay and reverb state that run updates frame by frame.
 */
public final class SoundEngine implements Runnable {

  /**
   * Read for its finished flag and nextRandom; run sets it to null once its loop ends.
   */
  Graviroids game;

  /**
   * Opened in initialize and started lazily by run; the toggles and the underrun guard start or
   * stop it.
   */
  private SourceDataLine line;

  /**
   * Set only as the last step of a successful initialize; run writes nothing and playVoice ignores
   * requests while it is false.
   */
  private boolean ready = false;

  /**
   * Zero means no time has been taken yet, so the first active pass of run stores the current time
   * and measures zero elapsed time instead of the whole nanoTime value.
   */
  private long lastTimeMs;

  /**
   * Ramps toward 1 or 0 at 0.01 per millisecond, so a full swing takes 100 ms; it scales the noise
   * rumble, which is silent at 0.
   */
  private float tension = 0;
  private boolean tensionOn = false;

  /**
   * Requested states; the matching levels below ramp toward them instead of switching at once.
   */
  private boolean soundOn = true;
  private boolean musicOn = true;

  /**
   * soundLevel, musicLevel and boostLevel each ramp at 0.005 per millisecond, a full swing in 200
   * ms, and are kept within 0 to 1.
   */
  private float soundLevel = 0;
  private float musicLevel = 0;
  private float boostLevel = 0;
  /**
   * Reverb send: the larger of musicLevel and a quarter of soundLevel, recomputed on each active
   * pass of run.
   */
  private float mixLevel = 0;
  /**
   * Target for boostLevel, set through setBoosted; because boostLevel caps the music and sound
   * levels, false fades the whole output to silence.
   */
  private boolean boosted = false;

  /**
   * Channel 1 gain before soft clipping: 2.5 at start and after reset, 30 once track 0 reaches
   * pattern slot 13.
   */
  private float channel1Gain = 2.5f;

  /**
   * finale is set at pattern slot 17 of track 0; while it is true each music tick lowers
   * fadeScale, and once fadeScale drops below 0 the song resets.
   */
  private boolean finale = false;
  private float fadeScale = 1;

  /**
   * Indexed [track][slot]; initialize appends pattern arrays to the rows in song order through
   * fillPatternSlots, and one array object can fill several slots.
   */
  private byte[][][] songPatterns = new byte[4][64][]; // Song patterns for each track
  /**
   * Current slot of each track in songPatterns, advanced when a pattern ends and zeroed by reset.
   */
  private int[] trackPos = new int[4]; // Position in the song for each track
  /**
   * A null entry is a track whose first slot was empty or whose row has run out of patterns; run
   * skips such tracks.
   */
  private Track[] tracks = new Track[4];

  /**
   * 256 stereo frames of 4 bytes each: left high, left low, right high, right low.
   */
  private byte[] outBuffer = new byte[1024];

  private int bufferOffset = 0;
  private int elapsedSamples = 0;
  /**
   * Counts rendered frames and drives the slow sweep of the channel 0 modulated delay.
   */
  private int sampleCount = 0;

  // State of the DC blocker in the reverb feedback path
  private float delayA = 0;
  private float delayB = 0;

  /**
   * Channel 0 has eight voices and channels 1 to 3 four each; a note-on takes the first inactive
   * voice of its channel and is dropped when all are active.
   */
  Voice[][] voices = {new Voice[8], new Voice[4], new Voice[4], new Voice[4]};

  /**
   * Decrements only while musicLevel is nonzero; a tick then runs every 175 samples, about 4 ms at
   * 44000 Hz, so the first 50000 are a pause of about 1.14 s.
   */
  private int countdown = 50000; // How many more samples until we need to process more music data

  /**
   * Rises by 100 for each buffer mixed while the line is already empty and falls by 1 otherwise;
   * above 500 the engine mutes itself and stops the line.
   */
  private int underrunCount = 0;
  /**
   * Set by the underrun guard; only toggleSound or toggleMusic switching their output back on
   * clears it.
   */
  private boolean stopped = false;

  // Runs until the game shuts down
  public final void run() {
    // Each pass either writes as many 1024-byte buffers as the line has room for or sleeps 1 ms.
    while (!game.finished) {
      boolean delay = true;

      if(ready && !stopped) {
        delay = false;

        // Starting happens here rather than in initialize, so a line stopped by the underrun guard
        // is restarted only after stopped is cleared.
        if (!line.isRunning()) {
          line.start();
        }
        if (lastTimeMs == 0) {
          lastTimeMs = System.nanoTime() / 1000000;
        }
        long timeMs = System.nanoTime() / 1000000;
        // Elapsed time since lastTimeMs, which advances only on passes where bufCount is nonzero.
        int elapsedTimeMs = (int)(timeMs - lastTimeMs);

        if (soundOn) {
          // At 0.005 per millisecond, a 10 ms pass raises the level by 0.05.
          soundLevel += elapsedTimeMs*0.005f;
          if (soundLevel > 1) {
            soundLevel = 1;
          }
        } else {
          soundLevel -= elapsedTimeMs*0.005f;
          if (soundLevel < 0) {
            soundLevel = 0;
          }
        }
        if (musicOn) {
          musicLevel += elapsedTimeMs*0.005f;
          if (musicLevel > 1) {
            musicLevel = 1;
          }
        } else {
          musicLevel -= elapsedTimeMs*0.005f;
          if (musicLevel < 0) {
            musicLevel = 0;
          }
        }
        if (boosted) {
          boostLevel += elapsedTimeMs*0.005f;
          if (boostLevel > 1) {
            boostLevel = 1;
          }
        } else {
          boostLevel -= elapsedTimeMs*0.005f;
          if (boostLevel < 0) {
            boostLevel = 0;
          }
        }

        // boostLevel can never exceed the louder of music and sound, and neither can exceed
        // boostLevel, so turning both off drags boostLevel down with them and a low boostLevel
        // holds both down.
        boostLevel = Math.min(boostLevel, Math.max(musicLevel, soundLevel));
        musicLevel = Math.min(musicLevel, boostLevel);
        soundLevel = Math.min(soundLevel, boostLevel);

        // Example: sound fully on and music off give 0.25; both fully on give 1.
        mixLevel = Math.max(musicLevel, soundLevel*0.25f);

        if (tensionOn) {
          tension += elapsedTimeMs*0.01f;
          if (tension > 1) {
            tension = 1;
          }
        } else {
          tension -= elapsedTimeMs*0.01f;
          if (tension < 0) {
            tension = 0;
          }
        }

        // 44 samples per millisecond matches the 44000 Hz rate.
        elapsedSamples += elapsedTimeMs*44;

        // The queued byte count is getBufferSize minus available, so bufCount works out to (5866
        // minus queued) / 512: an empty line gives 11 passes, 3000 queued bytes give 5, and from
        // 5355 queued bytes it is 0. Above 6377 queued bytes it turns negative, which writes
        // nothing and skips the sleep.
        int bufCount = line.available()+5866-line.getBufferSize();
        bufCount /= (512);
        if(bufCount != 0) {
            for (int buf = 0; buf < bufCount; buf++) {
              // Picks up sound effects queued by playVoice, so a new effect waits at most one
              // 256-frame buffer, about 5.8 ms.
              syncVoices();
              bufferOffset += 256;

              // At zero boost a silent buffer keeps the line fed while the sequencer, filters and
              // effect positions stay frozen.
              if (boostLevel == 0) {
                for(int a = 0; a < 1024; a++) {
                  outBuffer[a] = 0;
                }
                line.write(outBuffer,0,1024);
              } else {
                for(int a = 0; a < 256; a++) {
                  boolean keyOnA = false;
                  boolean keyOnB = false;
                  sampleCount++;

                  float stereoL = 0;
                  float stereoR = 0;

                  // The sequencer only advances while music is audible, so muting music pauses the
                  // song in place.
                  if (musicLevel != 0) {
                    countdown--;
                  }

                  if (countdown <= 0) {

                    countdown = 175;

                    // Fade out during the finale
                    if (finale) {
                      // 1000 ticks take fadeScale from 1 to 0; when it drops below 0, reset
                      // rewinds the song and break ends this buffer's frame loop.
                      fadeScale -= 0.001f;
                      if (fadeScale < 0) {
                        fadeScale = 0;
                        reset();
                        break;
                      }
                      // Ticks stretch as the fade deepens: at fadeScale 0.5 the interval is 175 /
                      // 0.55, truncated to 318 samples, and near 0 it approaches ten times normal.
                      countdown /= (fadeScale * 0.9f + 0.1f);
                    } else {
                      // Once reset has cleared finale, the next tick restores full level.
                      fadeScale = 1;
                    }

                    for (int t = 0; t < 4; t++) {
                      if (tracks[t] != null) {
                        Track track = tracks[t];

                        track.ticks++;
                        boolean patternEnded = false;
                        // Handles every event due by the current tick, so events with a zero delta
                        // fire on the same tick. Each event is a command byte whose high nibble is
                        // the operation and two parameter bytes, followed by readDelta for the
                        // next event's delay.
                        while (track.ticks >= track.nextEventTime) {
                          int cmd = (track.data[track.position++]) & 255;

                          // Byte 252 ends the pattern: the track rewinds with ticks at 1 and
                          // reports patternEnded so the next slot is loaded below.
                          if (cmd == 252) { // EOT
                            track.position = 0;
                            track.ticks = 1;
                            track.nextEventTime = track.readDelta();
                            patternEnded = true;
                            break;
                          } else {
                            int op = (cmd >> 4);

                            byte bp1 = track.data[track.position++];
                            byte bp2 = track.data[track.position++];
                            // Identifies a note per channel: channel 2 with note 60 gives 2 * 256
                            // + 60 = 572, which note-off and pitch moves match against.
                            int id = (track.channel << 8) + bp1;

                            // Note on
                            if (op == 0x09){
                              Voice[] voiceList = track.engine.voices[track.channel];
                              for(int v = 0; v < voiceList.length; v++) {
                                Voice voice = voiceList[v];
                                // Only an inactive voice is taken; if every voice of the channel
                                // is active the note is not played.
                                if (voice.active == false) {
                                  voice.instrument = track.instrument;
                                  voice.noteId = id;

                                  float f = midiToFrequency(bp1);

                                  // speed is a 16.16 fixed-point step: note 69 with pitchScale 1
                                  // gives 440 / 44000 = 0.01, halved to 0.005 and stored as 327;
                                  // attackLength is then 0.005 * 4096, truncated to 20.
                                  float notesPerPeriod = (f*voice.instrument.pitchScale)/44000;
                                  float speed = notesPerPeriod/2;
                                  voice.speed = (int)(speed*65536);

                                  // bp2 of 127 gives velocity 1.0 and 64 about 0.5.
                                  voice.velocity = 1.0f * bp2 * (1f/127f);

                                  voice.phase = 0;
                                  voice.envelopePos = 0;

                                  voice.active = true;
                                  voice.attackLength = (int)(speed*4096);
                                  voice.attackStart = 0;
                                  voice.attackEnd = voice.attackLength;
                                  voice.attackScale = 1f/(voice.attackEnd-voice.attackStart);
                                  voice.release = 0;

                                  // For an instrument of type 0 the note picks one of its three
                                  // wave tables: 60 the first, 62 the second, any other note the
                                  // third.
                                  if (voice.instrument.type == 0) {
                                    if (bp1 == 60) {
                                      voice.waveTable = voice.instrument.waveTables[0];
                                    } else if (bp1 == 62) {
                                      voice.waveTable = voice.instrument.waveTables[1];
                                    } else {
                                      voice.waveTable = voice.instrument.waveTables[2];
                                    }
                                  }
                                  // With targetSpeed equal to speed there is no pitch move until a
                                  // 0x0E event changes targetSpeed.
                                  voice.targetSpeed = voice.speed;
                                  break;
                                }
                              }
                            } else if (op == 0x08){ // Note off
                              Voice[] voiceList = track.engine.voices[track.channel];
                              for(int v = 0; v < voiceList.length; v++) {
                                Voice voice = voiceList[v];
                                // Only the first voice with this id is released; clearing noteId
                                // stops later events from matching it, while the voice stays
                                // active with release set.
                                if (voice.noteId == id) {
                                  voice.noteId = -1;
                                  voice.release = 4096;

                                  break;
                                }
                              }
                            } else if (op == 0x0E){ // Move a playing note to a new pitch
                              Voice[] voiceList = track.engine.voices[track.channel];
                              // bp2 names the note already sounding and bp1 the new one: on
                              // channel 1, bp2 64 and bp1 67 find id 320 and rename it 323,
                              // changing only targetSpeed so phase and envelope carry on.
                              int id2 = (track.channel << 8) + bp2;
                              for(int v = 0; v < voiceList.length; v++) {
                                Voice voice = voiceList[v];
                                if (voice.noteId == id2) {
                                  voice.noteId = id;

                                  float f = midiToFrequency(bp1);
                                  float notesPerPeriod = (f*voice.instrument.pitchScale)/44000;
                                  float speed = notesPerPeriod/2;

                                  voice.targetSpeed = (int)(speed*65536);

                                  break;
                                }
                              }
                            }

                            // With data left, ticks keeps any overshoot past the event time;
                            // reaching the end of the data without the 252 marker also ends the
                            // pattern, with ticks restarting at 0.
                            if (track.position < track.data.length) {
                              track.ticks -= track.nextEventTime;
                              track.nextEventTime = track.readDelta();
                            } else {
                              track.position = 0;
                              track.ticks = 0;
                              track.nextEventTime = track.readDelta();
                              patternEnded = true;
                              break;
                            }
                          }
                        }

                        if (patternEnded) {
                          // For track 0 the rows built in initialize put the single Rc3a at slot
                          // 13 and the last of four Rc3b at slot 17, the two positions checked
                          // below.
                          trackPos[t]++;
                          // songPatterns rows hold 64 slots. A null slot ends the track, and from
                          // then on the track is skipped.
                          byte[] snippet = songPatterns[t][trackPos[t]];
                          if (snippet != null) {
                            tracks[t].load(snippet);

                            if (t == 0) {
                              // Pattern positions on track 0 drive song events: from pattern 13
                              // channel 1 gets a much higher gain, and pattern 17 starts the fading
                              // finale.
                              if (trackPos[t] == 13) {
                                channel1Gain = 30f;
                              } else if (trackPos[t] == 17) {
                                finale = true;
                              }
                            }
                          } else {
                            tracks[t] = null;
                          }
                        }
                      }
                    }
                  }

                  // Channel 0, with a modulated delay
                  float mixB = 0;
                  // Sums the active voices of channel 0, then multiplies by 40 and soft clips
                  // before the delay.
                  Voice[] voiceList = voices[0];
                  for(int v = 0; v < voiceList.length; v++) {
                    Voice voice = voiceList[v];
                    if (voice.active) {
                      mixB += voice.nextSample();
                    }
                  }
                  mixB *= 40;
                  mixB = softClip(mixB);
                  // delayBuffer is a 4096-entry ring; masking with 4095 wraps the index.
                  delayBuffer[delayIndex++] = mixB;
                  delayIndex &= 4095;

                  // The delay in 16.16 fixed point sweeps from 10 to 70 samples around 40, one
                  // cycle every 2π / 0.00002, about 314159 frames or 7.1 s.
                  int delayOffset = (int)(40*65536 + (65536f * 30*(float)(Math.sin(sampleCount*0.00002f))));

                  // Linear interpolation between two neighbouring taps by the fractional part: an
                  // offset of 40.5 samples averages the taps 40 and 41 positions back from the
                  // write index.
                  float reverbDelay = delayBuffer[(delayIndex - (delayOffset >> 16))&4095];
                  float reverbDelay2 = delayBuffer[(delayIndex - (delayOffset >> 16) - 1)&4095];
                  mixB += reverbDelay + (reverbDelay2-reverbDelay)*(delayOffset&0xFFFF)*(1f/65536);

                  float acceleration = ((mixB - fanState1 + fanState2 - fanState3) * 100000f + (fanState2 - fanState1) * 20000f) * 3.125e-11f;
                  reverbDelay = (fanState3-fanState2)*8e-06f - acceleration;
                  reverbDelay2 = (fanState1 + acceleration*250000f - fanState2)*1e-05f - reverbDelay;
                  float bandPassed = mixB - fanState1 - acceleration * 0f;
                  fanState1 += acceleration * 90909.09f;
                  fanState2 += reverbDelay * 227.27274f;
                  fanState3 += reverbDelay2 * 505.0505f;

                  // Channel 0 is panned left, 0.055 against 0.03.
                  stereoL += mixB*0.055f;
                  stereoR += mixB*0.03f;

                  // Channel 1, with an echo
                  float mixA = 0;
                  voiceList = voices[1];
                  for(int v = 0; v < voiceList.length; v++) {
                    Voice voice = voiceList[v];
                    if (voice.active) {
                      mixA += voice.nextSample();
                    }
                  }
                  // At the gain of 30 set from pattern slot 13, any sum above 1.4 / 30, about
                  // 0.047, lands in the hard ±1 zone of softClip.
                  mixA *= channel1Gain;
                  mixA = softClip(mixA);
                  // A 32768-sample echo, about 0.745 s, fed back at a quarter: since the stored
                  // value includes the echo, repeats fall as 1, 0.25, 0.0625.
                  mixA += echoBufferA[echoIndexA]*0.25f;
                  echoBufferA[echoIndexA++] = mixA;
                  echoIndexA &= (1 << 15) - 1;

                  // Three-state filter: the states integrate the derived acceleration, and
                  // bandPassed is the input minus lpState1, since the acceleration * 0f term adds
                  // nothing.
                  acceleration = ((mixA - lpState1 + lpState2 - lpState3) * 100000f + (lpState2 - lpState1) * 25000f) * 2.962963e-11f;
                  reverbDelay = (lpState3-lpState2)*8e-06f - acceleration;
                  reverbDelay2 = (lpState1 + acceleration*250000f - lpState2)*1e-05f - reverbDelay;
                  bandPassed = mixA - lpState1 - acceleration * 0f;
                  lpState1 += acceleration * 90909.09f;
                  lpState2 += reverbDelay * 227.27274f;
                  lpState3 += reverbDelay2 * 505.0505f;

                  // Only the filtered signal reaches the output, slightly right of centre.
                  stereoL += bandPassed*0.145f;
                  stereoR += bandPassed*0.155f;

                  // Channel 2
                  mixA = 0;
                  // Channel 2 goes to both sides unscaled and unclipped.
                  voiceList = voices[2];
                  for(int v = 0; v < voiceList.length; v++) {
                    Voice voice = voiceList[v];
                    if (voice.active) {
                      mixA += voice.nextSample();
                    }
                  }

                  stereoL += mixA;
                  stereoR += mixA;

                  // Channel 3
                  mixA = 0;
                  voiceList = voices[3];
                  for(int v = 0; v < voiceList.length; v++) {
                    Voice voice = voiceList[v];
                    if (voice.active) {
                      mixA += voice.nextSample();
                    }
                  }
                  // Channel 3 is doubled, soft clipped and panned right, 0.10 against 0.17.
                  mixA *= 2;
                  mixA = softClip(mixA);

                  stereoL += mixA*(0.10f);
                  stereoR += mixA*(0.17f);

                  // The whole music bus takes 0.2 times the fade and music level: fadeScale 1 with
                  // musicLevel 0.5 gives 0.1.
                  stereoL *= 0.2f*fadeScale*musicLevel;
                  stereoR *= 0.2f*fadeScale*musicLevel;

                  mixA = 0;
                  mixB = 0;

                  // Sound effects
                  for(int v = 0; v < 16; v++) {
                    // Each render slot advances one sample per frame and frees itself at its end;
                    // effects are mono, so mixA and mixB carry the same sum.
                    VoiceSlot voice = renderVoices[v];
                    if (voice.samples != null) {
                      float soundVal = (voice.samples[voice.position++]) * voice.volume;
                      mixA += soundVal;
                      mixB += soundVal;
                      if (voice.position >= voice.samples.length) {
                        voice.samples = null;
                      }
                    }
                  }

                  // Engine rumble from random noise
                  float inputSound = tension*game.nextRandom()*1.9073486e-08f;
                  // DC high pass filter
                  DcFilter dcFilter = this.dcFilter;
                  // The rumble input is scaled by tension, so it is silent at 0; it is
                  // differentiated and drives a damped spring whose position is the output, and
                  // 3.7878784e-05 is 1 / (0.6 * 44000), the same form the wave-table resonators
                  // use.
                  float filterDelta = inputSound - dcFilter.lastInput;
                  dcFilter.lastInput = inputSound;
                  acceleration = 3.7878784e-05f * (filterDelta - dcFilter.position * dcFilter.stiffness - 100f * dcFilter.velocity);
                  dcFilter.velocity += acceleration;
                  dcFilter.position += dcFilter.velocity;
                  float rumbleSample = dcFilter.position*500;
                  mixA += rumbleSample;
                  mixB += rumbleSample;

                  // Effects and rumble share soundLevel, so muting sound silences both.
                  stereoL += mixA*soundLevel;
                  stereoR += mixB*soundLevel;

                  // Reverb
                  if (boostLevel != 0) {
                    float inL = stereoL;
                    float inR = stereoR;
                    float matrixGain = -0.25f;
                    float dampCoefficient = 0.9f;

                    dampCoefficient = 0.92f;
                    // Three LFOs of ±30 samples at slightly different rates, with periods of
                    // roughly 256, 231 and 185 s, keep the modulated taps drifting apart.
                    sineCounter++;
                    int lfoA = (int)((float)Math.sin(sineCounter*5.5699996e-07f)*30);
                    int lfoB = (int)((float)Math.sin(sineCounter*6.19e-07f)*30);
                    int lfoC = (int)((float)Math.sin(sineCounter*7.7299995e-07f)*30);
                    // Subtraction and addition bind tighter than &, so each index is
                    // (echoCombIndex - tap + lfo) & 16383, a ring read: index 100 with tap 4535
                    // reads entry 11949. Signs alternate between lines.
                    float dexA = -combBuf1[echoCombIndex - 4535 & 16383] * decay1;
                    float dexB = combBuf2[echoCombIndex - 4435 + lfoA & 16383] * decay2;
                    float dexC = -combBuf3[echoCombIndex - 4415 + lfoB & 16383] * decay3;
                    float dexD = combBuf4[echoCombIndex - 3845 + lfoC & 16383] * decay4;
                    float dexE = -combBuf5[echoCombIndex - 3092 & 16383] * decay5;
                    float dexF = combBuf6[echoCombIndex - 2468 + lfoA & 16383] * decay6;
                    float dexG = -combBuf7[echoCombIndex - 1857 + lfoB & 16383] * decay7;
                    float dexH = combBuf8[echoCombIndex - 1671 + lfoC & 16383] * decay8;

                    // One-pole smoothing of each line with coefficient 0.92, a light low-pass
                    // inside every feedback loop.
                    combDamp1 += (dexA-combDamp1)*dampCoefficient;
                    dexA = combDamp1;
                    combDamp2 += (dexB-combDamp2)*dampCoefficient;
                    dexB = combDamp2;
                    combDamp3 += (dexC-combDamp3)*dampCoefficient;
                    dexC = combDamp3;
                    combDamp4 += (dexD-combDamp4)*dampCoefficient;
                    dexD = combDamp4;
                    combDamp5 += (dexE-combDamp5)*dampCoefficient;
                    dexE = combDamp5;
                    combDamp6 += (dexF-combDamp6)*dampCoefficient;
                    dexF = combDamp6;
                    combDamp7 += (dexG-combDamp7)*dampCoefficient;
                    dexG = combDamp7;
                    combDamp8 += (dexH-combDamp8)*dampCoefficient;
                    dexH = combDamp8;

                    float matrixSum = dexA*matrixGain + dexB*matrixGain + dexC*matrixGain + dexD*matrixGain + dexE*matrixGain + dexF*matrixGain + dexG*matrixGain + dexH*matrixGain;

                    float feedback1 = matrixSum + dexB;
                    float feedback2 = matrixSum + dexC;
                    float feedback3 = matrixSum + dexD;
                    float feedback4 = matrixSum + dexE;
                    float feedback5 = matrixSum + dexF;
                    float feedback6 = matrixSum + dexG;
                    float feedback7 = matrixSum + dexH;
                    float feedbackRaw = matrixSum + dexA;

                    float damper = 0.999f;

                    float feedbackFiltered = (delayA + feedbackRaw - delayB)*damper;
                    delayB = feedbackRaw;
                    delayA = feedbackFiltered;

                    float reverbLeft = dexA + dexB + dexC + dexD;
                    float reverbRight = dexE + dexF + dexG + dexH;

                    float wetness = 0.1f;

                    // The dry signal is kept at 0.8 and the wet part is 0.1 * mixLevel.
                    wetLeft = reverbLeft*wetness*mixLevel + inL*0.8f;
                    wetRight = reverbRight*wetness*mixLevel + inR*0.8f;

                    // Masking before the writes keeps the index within 0 to 16383 as it grows by
                    // one per frame.
                    echoCombIndex &= 16383;

                    // Odd-numbered lines take the left input and even-numbered ones the right.
                    combBuf1[echoCombIndex] = inL + feedback1;
                    combBuf2[echoCombIndex] = inR + feedback2;
                    combBuf3[echoCombIndex] = inL + feedback3;
                    combBuf4[echoCombIndex] = inR + feedback4;
                    combBuf5[echoCombIndex] = inL + feedback5;
                    combBuf6[echoCombIndex] = inR + feedback6;
                    combBuf7[echoCombIndex] = inL + feedback7;
                    combBuf8[echoCombIndex] = inR + feedbackFiltered;

                    echoCombIndex++;

                    stereoL = wetLeft;
                    stereoR = wetRight;
                  }

                  // Delay the left channel by 255 samples
                  ampBuffer[ampIndex++&255] = stereoL;
                  // ampBuffer is a 256-entry ring, so the read at the incremented index finds the
                  // oldest entry, written 255 frames, about 5.8 ms, earlier.
                  stereoL = ampBuffer[ampIndex&255];

                  int valueL = 0;
                  // A sample of 1.0 maps to 32768; the clamp bounds are ±(32767 * 16) = ±524272,
                  // and only the low 16 bits are stored below.
                  valueL += (int)(stereoL*32768f);
                  if(valueL > 32767*16) {
                    valueL = 32767*16;
                  }
                  if(valueL < -32767*16) {
                    valueL = -32767*16;
                  }

                  int valueR = 0;
                  valueR += (int)(stereoR*32768f);
                  if(valueR > 32767*16) {
                    valueR = 32767*16;
                  }
                  if(valueR < -32767*16) {
                    valueR = -32767*16;
                  }
                  // Big endian
                  outBuffer[a << 2 | 1] = (byte)valueL;
                  // Frame a fills bytes 4a to 4a + 3 in the order left high, left low, right high,
                  // right low; a = 3 fills bytes 12 to 15.
                  outBuffer[a << 2] = (byte)(valueL >> 8);
                  outBuffer[a << 2 | 3] = (byte)valueR;
                  outBuffer[a << 2 | 2] = (byte)(valueR >> 8);
                }
                // available equal to getBufferSize means the line had drained before this write;
                // starting from 0, six such buffers in a row reach 600 and trip the guard.
                if (line.available() == line.getBufferSize()) {
                  underrunCount += 100;
                } else {
                  underrunCount--;
                  if (underrunCount < 0) {
                    underrunCount = 0;
                  }
                }
                // Flags and levels are cleared together, so nothing ramps back until a toggle
                // clears stopped.
                if (underrunCount > 500) {
                  underrunCount = 500;
                  soundOn = false;
                  musicOn = false;
                  boostLevel = 0;
                  musicLevel = 0;
                  soundLevel = 0;
                  stopped  = true;
                  if (line.isRunning()) {
                    line.stop();
                  }
                }
                // The buffer just mixed is still written after the guard trips.
                line.write(outBuffer,0,1024);
              }
            }
            lastTimeMs = timeMs;
          } else {
            delay = true;
          }
        } else {
          delay = true;
        }

        if(delay) {
          // Sleeping only when nothing was written keeps the loop from spinning.
          try {Thread.sleep(1L);} catch(Exception e) {}
        }
    }
    game = null;
  }

  /**
   * Returns false when no line can be obtained or opened; ready then stays false, so run only
   * sleeps and playVoice ignores calls.
   */
  final boolean initialize() {
    try {
      // 16-bit signed stereo, 4-byte frames, 44000 frames per second, big-endian, matching the
      // byte order run writes.
      AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44000, 16, 2, 4, 44000, true);
      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

      line = (SourceDataLine)AudioSystem.getLine(info);
      line.open(format);
    } catch (Exception e) {
      return false;
    }

    // Initialize
    for (int v = 0; v < 16; v++) {
      // Paired slots: mixVoices is filled by playVoice, renderVoices is read by the mixing loop,
      // and syncVoices copies between them.
      renderVoices[v] = new VoiceSlot(this);
      mixVoices[v] = new VoiceSlot(this);
    }

    // Create the voices of every channel
    for (int c = 0; c < voices.length; c++) {
      for (int v = 0; v < voices[c].length; v++) {
        // Every voice must exist before the sequencer runs, since note events read these arrays
        // without null checks.
        voices[c][v] = new Voice(this);
      }
    }

    Instrument G12 = new Instrument(this,"GuitarG12.instrument");
    Instrument E0 = new Instrument(this,"GuitarE0.instrument");
    Instrument E5 = new Instrument(this,"BassE5.instrument");
    E5.loopMode = 0;

    // loadResourceBytes returns null when a resource fails to open.
    byte[] Rc1 = loadResourceBytes("Rc1.mt");
    byte[] Rc2 = loadResourceBytes("Rc2.mt");
    byte[] Rc2t1 = loadResourceBytes("Rc2t1.mt");
    byte[] Rc2t3 = loadResourceBytes("Rc2t3.mt");

    byte[] Rc3a = loadResourceBytes("Rc3a.mt");
    byte[] Rc3b = loadResourceBytes("Rc3b.mt");

    byte[] L1 = loadResourceBytes("L1.mt");
    byte[] L2 = loadResourceBytes("L2.mt");

    byte[] D1 = loadResourceBytes("D1.mt");
    byte[] D2 = loadResourceBytes("D2.mt");
    byte[] D2t3 = loadResourceBytes("D2t3.mt");

    byte[] D3 = loadResourceBytes("D3.mt");

    byte[] B1 = loadResourceBytes("B1.mt");
    byte[] B1t2 = loadResourceBytes("B1t2.mt");

    byte[] B2 = loadResourceBytes("B2.mt");
    byte[] B2b = loadResourceBytes("B2b.mt");
    byte[] B2t3 = loadResourceBytes("B2t3.mt");

    byte[] B3 = loadResourceBytes("B3.mt");

    // Each call appends to its track's row, so interleaved calls build all four rows in song
    // order: track 0 ends with 18 slots, track 1 with 4, track 2 with 23 and track 3 with 24, all
    // below the 64-slot limit.
    fillPatternSlots(Rc1,0,5);
    fillPatternSlots(L1,1,1);
    fillPatternSlots(D1,2,5);
    fillPatternSlots(B1,3,4);

    fillPatternSlots(B1t2,3,1);

    fillPatternSlots(Rc2,0,3);
    fillPatternSlots(Rc2t1,0,1);
    fillPatternSlots(D2,2,4);
    fillPatternSlots(B2,3,3);

    fillPatternSlots(Rc1,0,1);
    fillPatternSlots(D1,2,1);
    fillPatternSlots(B1,3,1);

    fillPatternSlots(Rc2,0,2);
    fillPatternSlots(Rc2t3,0,1);
    fillPatternSlots(D2,2,4);
    fillPatternSlots(B2b,3,3);
    fillPatternSlots(B2t3,3,1);

    fillPatternSlots(Rc3a,0,1);
    fillPatternSlots(Rc3b,0,4);
    fillPatternSlots(L2,1,3);
    fillPatternSlots(D2,2,1);
    fillPatternSlots(D2t3,2,1);
    fillPatternSlots(D3,2,7);
    fillPatternSlots(B3,3,11);

    // A Track is made only for rows whose first slot is filled; instruments are then assigned only
    // to tracks that exist.
    for (int t = 0; t < songPatterns.length; t++) {
      if (songPatterns[t][0] != null) {
        tracks[t] = new Track(this, t);
        tracks[t].load(songPatterns[t][0]);
      }
    }
    if(tracks[0] != null) {
      tracks[0].instrument = E0;
    }
    if(tracks[1] != null) {
      tracks[1].instrument = G12;
    }
    if(tracks[3] != null) {
      tracks[3].instrument = E5;
    }
    // The table builders draw from game.nextRandom, so game must already be set.
    waveTables[0] = buildStringTable();
    waveTables[1] = buildPluckTable();
    waveTables[2] = buildHatTable();

    if(tracks[2] != null) {
      // Track 2 gets the three generated tables; with a type 0 instrument, note-on picks among
      // them by note number.
      tracks[2].instrument = new Instrument(this,waveTables);
    }

    // Set last, after the line, voices, tracks and tables are in place, since run and playVoice
    // test it.
    ready = true;
    return true;
  }

  /**
   * Turning sound on also restarts a stopped line and clears the underrun state; turning it off
   * only lowers the target, so soundLevel ramps down over up to 200 ms.
   */
  public final void toggleSound() {
    soundOn = !soundOn;
    if(soundOn) {
      if (!line.isRunning()) {
        line.start();
      }
      underrunCount = 0;
      stopped = false;
    }
  }
  /**
   * If music is already silent when toggled, the song restarts from the top with a 10000-sample
   * pause, about 0.23 s, before its first tick.
   */
  public final void toggleMusic() {
    musicOn = !musicOn;
    if(musicLevel == 0) {
      reset();
      countdown = 10000;
    }
    if(musicOn) {
      if (!line.isRunning()) {
        line.start();
      }
      underrunCount = 0;
      stopped = false;
    }
  }

  public final boolean getSoundOn() {
    return soundOn;
  }
  public final boolean getMusicOn() {
    return musicOn;
  }

  /**
   * Returns the value just stored.
   */
  public final boolean setBoosted(boolean value) {
    return boosted = value;
  }

  /**
   * Appends count copies of the same array reference after the last filled slot; running past 64
   * slots throws ArrayIndexOutOfBoundsException.
   */
  private void fillPatternSlots(byte[] arr, int track, int count) {
    // Find the first empty slot in the track
    int slotIndex = 0;
    while(songPatterns[track][slotIndex] != null) {
      slotIndex++;
    }
    for(int a = 0; a < count; a++) {
      songPatterns[track][slotIndex++] = arr;
    }
  }

  /**
   * Equal temperament around note 69: it gives 440 Hz, 81 gives 880 Hz and 60 about 261.6 Hz.
   */
  static final float midiToFrequency(int midiNote) {
    float exponent = ((midiNote - 69)/12f);
    return 440 * (float)Math.pow(2, exponent);
  }

  /**
   * Opens the resource twice, first to count its bytes one at a time and then to read them into an
   * array of that size. Exceptions are swallowed; if one occurs before the array exists the result
   * is null.
   */
  private static byte[] loadResourceBytes(String fileName) {
    DataInputStream dis = null;
    byte[] data = null;
    try {
      // Count file length
      dis = new DataInputStream(new BufferedInputStream(Graviroids.class.getResourceAsStream(fileName)));
      int count = 0;
      byte[] c = new byte[1];
      while ((dis.read(c)) != -1) {
        count++;
      }
      // Initialize IO again
      dis = new DataInputStream(new BufferedInputStream(Graviroids.class.getResourceAsStream(fileName)));
      data = new byte[count];
      dis.read(data);
    } catch (Exception e) {

    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (Exception e) {

        }
      }
    }
    return data;
  }

  /**
   * Silences every active voice at once, with no release, and rewinds each remaining track to its
   * first pattern. fadeScale 0 keeps music muted until the next tick restores it, and countdown
   * 100000 delays that tick by about 2.27 s unless the caller overrides it, as toggleMusic does.
   */
  private void reset() {
    for (int c = 0; c < voices.length; c++) {
      Voice[] voiceList = voices[c];
      for (int v = 0; v < voiceList.length; v++) {
        if (voiceList[v].active) {
          Voice voice = voiceList[v];
          voice.noteId = -1;
          voice.release = 0;

          voice.active = false;
        }
      }
    }

    for (int t = 0; t < trackPos.length; t++) {
      trackPos[t] = 0;
    }
    for (int t = 0; t < tracks.length; t++) {
      if (tracks[t] != null) {
        tracks[t].load(songPatterns[t][0]);
      }
    }

    fadeScale = 0;
    finale = false;
    countdown = 100000;
    channel1Gain = 2.5F;
  }

  /**
   * Identity between -0.8 and 0.8, a cubic knee out to ±1.4 and a hard ±1 beyond. The knee meets
   * 1.0 at 1.4 with zero slope (0.8 + 0.6 - 1.6667 * 0.36 + 0.9259 * 0.216 = 1.0), and an input of
   * 1.0 gives about 0.941.
   */
  private static float softClip(float inputSound) {
    if (inputSound > 1.4F)
    {
      inputSound = 1;
    }
    else if (inputSound > 0.8F)
    {
      float over = inputSound - 0.8F;
      inputSound = 0.8F + over*1.0F;
      float overSquared = over*over;
      inputSound = inputSound + -1.6666667F * overSquared;
      inputSound = inputSound + 0.925926F * overSquared * over;
    }
    else if (inputSound < -1.4F)
    {
      inputSound = -1;
    }
    else if (inputSound < -0.8F)
    {
      float over = -inputSound - 0.8F;
      inputSound = -0.8F - over*1.0F;
      float overSquared = over*over;
      inputSound = inputSound - -1.6666667F * overSquared;
      inputSound = inputSound - 0.925926F * overSquared * over;
    }

    return inputSound;
  }

  /**
   * Builds a 16384-sample table: a sine whose frequency and amplitude decay, plus fading noise, is
   * smoothed by a one-pole filter, differentiated and fed to a damped spring resonator whose
   * position is the sample.
   */
  private float[] buildStringTable() {
    float[] curve = new float[16384];

    float lastFilteredPhaseInput = 0;
    float lastFilteredPhaseOutput = 0;

    float f = -0.4f;
    f = 100 * (float)Math.pow(2, f);
    float damping = 1f / (4 * (float)Math.pow(3.1415927f*f, 2) * 0.4f);
    // The accel factor below, 5.6818182e-05, is 1 / (0.4 * 44000); times this stiffness it equals
    // (2πf / 44000)², so the resonator rings at f = 100 * 2^-0.4, about 75.8 Hz.
    float stiffness = 1f / (damping*44000);

    float rx = 0;
    float rv = 0;

    for (int a = 0; a < curve.length; a++) {

      // Phase
      float phaseInput = (float)Math.sin(a*0.01f*(float)Math.exp(-(float)a*0.001f))*10
          *(float)Math.exp(-(float)a*0.002f)
          + game.nextRandom()/1.6777216E07f*2*(float)Math.exp(-(float)a*0.00015f);

      lastFilteredPhaseInput = lastFilteredPhaseInput + (phaseInput - lastFilteredPhaseInput)*0.04f;
      phaseInput = lastFilteredPhaseInput;

      float delta = phaseInput - lastFilteredPhaseOutput;
      lastFilteredPhaseOutput = phaseInput;

      float accel = 5.6818182e-05f*(delta - rx*stiffness - 200 * rv);
      rv += accel;
      rx += rv;

      float soundVal = rx*500;
      curve[a] = soundVal*0.6f;
    }
    return curve;
  }

  /**
   * 4096 samples of decaying noise, cut sharply after sample 3000 and mixed with a short sine
   * blip, pass the same resonator form tuned to 100 * 2^6 = 6400 Hz with factor 1 / (0.03 *
   * 44000).
   */
  private float[] buildHatTable() {
    float[] curve = new float[1 << 12];

    float lastInput = 0;

    float f = 6;
    f = 100 * (float)Math.pow(2, f);
    float damping = 1f / (4 * (float)Math.pow(3.1415927f*f, 2) * 0.03f);
    float stiffness = 1f / (damping*44000);

    float rx = 0;
    float rv = 0;

    for(int a = 0; a < curve.length; a++) {
      float soundVal = game.nextRandom()/1.6777216E07f*12*(float)Math.exp(-(float)a*0.0007f);
      // At sample 3001 the extra factor is e^-5.005, about 0.0067, so the noise drops away almost
      // at once.
      if (a > 3000) {
        soundVal *= (float)Math.exp(-(float)(a-2000)*0.005f);
      }

      soundVal += (float)Math.sin(a*0.1f*(float)Math.exp(-(float)a*0.0002f))*4*(float)Math.exp(-(float)a*0.01f);
      float delta = soundVal - lastInput;
      lastInput = soundVal;

      float accel = 0.00075757573f*(delta - rx*stiffness - 100 * rv);
      rv += accel;
      rx += rv;
      soundVal = rx*500;

      curve[a] = soundVal*0.035f;
    }
    return curve;
  }

  /**
   * Smoothed decaying noise, a fast-decaying sine and a sparse extra noise burst pass a one-pole
   * low-pass and the same resonator form, tuned to 100 * 2^1.5, about 282.8 Hz, with factor 1 /
   * (0.06 * 44000).
   */
  private float[] buildPluckTable() {
    float[] curve = new float[16384];

    float lastFilteredPhaseInput = 0;
    float lastFilteredPhaseOutput = 0;

    float f = 1.5f;
    f = 100 * (float)Math.pow(2, f);
    float damping = 1f / (4 * (float)Math.pow(3.1415927f*f, 2) * 0.06f);
    float stiffness = 1f / (damping*44000);

    float rx = 0;
    float rv = 0;

    float filteredInput = 0;

    for(int a = 0; a < curve.length; a++) {
      // Decaying noise, smoothed
      float linearInput = game.nextRandom()/1.6777216E07f*2*(float)Math.exp(-(float)a*0.00015f);
      filteredInput += (linearInput - filteredInput)*0.3f;

      // Sine
      float note = filteredInput + (float)Math.sin(a*0.02f*(float)Math.exp(-(float)a*0.00015f))*20*(float)Math.exp(-(float)a*0.01f);

      // Add in a raucous noise
      if (game.nextRandom() > 1.6777216E07f*(0.9f-(float)Math.exp(-0.1-a*0.0003f))) {
        // Added only when a random value beats a threshold that starts just below zero, 0.9 -
        // e^-0.1 ≈ -0.005, and rises toward 0.9 * 16777216 as a grows, so fewer values pass later
        // in the table.
        note += game.nextRandom()/1.6777216E07f*4*(float)Math.exp(-(float)a*0.00019f);
      }

      float phaseInput = note;

      // Basic low pass on input
      lastFilteredPhaseInput = lastFilteredPhaseInput + (phaseInput - lastFilteredPhaseInput)*0.6f;
      phaseInput = lastFilteredPhaseInput;

      float delta = phaseInput - lastFilteredPhaseOutput;
      lastFilteredPhaseOutput = phaseInput;

      // Filter the phase value, to add resonance
      float accel = 0.00037878787f*(delta - rx*stiffness - 100 * rv);
      rv += accel;
      rx += rv;
      float soundVal = rx*200;

      soundVal *= 0.5f;
      curve[a] = soundVal;
    }
    return curve;
  }

  /**
   * Filled by initialize with the string, pluck and hat tables, in that order.
   */
  private float[][] waveTables = new float[3][];

  private DcFilter dcFilter = new DcFilter(this);

  // Echo on channel 1
  private int echoIndexA = 0;
  /**
   * 32768 samples, about 0.745 s at 44000 Hz; echoIndexA wraps with a mask.
   */
  private float[] echoBufferA = new float[(1 << 15)];

  private int delayIndex = 0;
  /**
   * Ring for channel 0's modulated delay; the sweep reaches back at most 71 samples, well inside
   * 4096.
   */
  private float[] delayBuffer = new float[(1 << 12)];

  private int ampIndex = 0;
  /**
   * Ring whose length sets the 255-frame left-channel delay.
   */
  private float[] ampBuffer = new float[1 << 8];

  // Filter state of channel 1
  private float lpState1 = 0;
  private float lpState2 = 0;
  private float lpState3 = 0;

  // Filter state of channel 0
  private float fanState1 = 0;
  private float fanState2 = 0;
  private float fanState3 = 0;

  /**
   * Eight reverb lines, each a 16384-sample ring sharing echoCombIndex; the longest tap, 4535
   * samples, fits well inside.
   */
  private float[] combBuf1 = new float[(1 << 14)]; // 2^14 = 16384
  private float[] combBuf2 = new float[(1 << 14)];
  private float[] combBuf3 = new float[(1 << 14)];
  private float[] combBuf4 = new float[(1 << 14)];
  private float[] combBuf5 = new float[(1 << 14)];
  private float[] combBuf6 = new float[(1 << 14)];
  private float[] combBuf7 = new float[(1 << 14)];
  private float[] combBuf8 = new float[(1 << 14)];

  private float combDamp1 = 0;
  private float combDamp2 = 0;
  private float combDamp3 = 0;
  private float combDamp4 = 0;
  private float combDamp5 = 0;
  private float combDamp6 = 0;
  private float combDamp7 = 0;
  private float combDamp8 = 0;

  /**
   * Each exponent is 0.00008 times its line's tap length (0.3628 = 0.00008 * 4535, 0.13368 =
   * 0.00008 * 1671), so every line loses the same fraction per sample, e^-0.00008, and all tails
   * decay together before damping and mixing.
   */
  private static float decay1 = (float)Math.exp(-0.3628000020980835);
  private static float decay2 = (float)Math.exp(-0.3547999858856201);
  private static float decay3 = (float)Math.exp(-0.3531999886035919);
  private static float decay4 = (float)Math.exp(-0.3075999915599823);
  private static float decay5 = (float)Math.exp(-0.2473599910736084);
  private static float decay6 = (float)Math.exp(-0.1974399983882904);
  private static float decay7 = (float)Math.exp(-0.14856000244617462);
  private static float decay8 = (float)Math.exp(-0.13368000090122223);

  private int echoCombIndex = 0;

  private int sineCounter = 0;

  private float wetLeft = 0;
  private float wetRight = 0;


  /**
   * Only stores the game; initialize must still be called to open the line and build the song.
   */
  SoundEngine(Graviroids arena) {
    game = arena;
  }

  private String errorMessage = "Error Loading Data";
  /**
   * Throws IOException carrying errorMessage; each caller in this class catches it itself.
   */
  private void throwError() throws IOException {
    throw new IOException(errorMessage);
  }

  /**
   * Reads a code short and a zero short; codes 300 to 302 are returned, anything else prints the
   * error and returns 0, which applyOp treats as its default, giving 1 for every sample.
   */
  private int readOperator(DataInputStream dis) {
    int operator = 0;
    int checkingZero = 0;
    try {
      short code = dis.readShort();
      checkingZero = dis.readShort();
      if (checkingZero != 0 || (code < 300 || code > 302)) {
        throwError();
      } else {
        operator = code;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return operator;
  }

  /**
   * Errors are only printed. The count is incremented even past childCount.
   */
  private final int checkedIncrement(int count, int childCount) {
    try {
      if (count >= childCount) {
        throwError();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return count+1;
  }

  /**
   * A parameter node: code 400, a child count and an amplitude. With no children the array is that
   * constant; otherwise each child effect is applied in turn to a zero array and the result is
   * scaled by the amplitude. A read error yields a one-element array.
   */
  private final float[] readFloatArray(DataInputStream dis, int length) {
    try {
      short code = dis.readShort();
      short childCount = dis.readShort();
      if (code != 400) {
        throwError();
      }
      float amp = dis.readFloat();
      float[] data = new float[length];
      if (childCount == 0) {
        for (int a = 0; a < length; a++) {
          data[a] = amp;
        }
      } else {
        // Children start from an all-zero array, so a first child of code 1 with operator 300
        // simply writes its rendered curve.
        for (int a = 0; a < childCount; a++){
          applyEffect(data,dis);
        }
        for (int a = 0; a < length; a++) {
          data[a] *= amp;
        }
      }
      return data;
    } catch (IOException e) {
      e.printStackTrace();
      return new float[] {0};
    }
  }

  /**
   * 300 adds, 301 subtracts b from a, 302 multiplies; any other operator gives 1.
   */
  private static float applyOp(int operator, float a, float b) {
    float f = 1;
    switch(operator) {
      case 300: f = a+b; break;
      case 301: f = a-b; break;
      case 302: f = a*b; break;
    }
    return f;
  }

  /**
   * Applies one effect node to curve in place and then any remaining child nodes. childCount counts
   * the node's children, including the parameter arrays it reads itself.
   */
  private void applyEffect(float[] curve, DataInputStream dis) {
    // counter records how many children the case consumed, so the loop after the switch applies
    // only the rest to the same curve.
    try {
      short code = dis.readShort();
      short childCount = dis.readShort();
      int counter = 0;
      switch(code) {
        // Code 0 changes nothing itself; its children still run after the switch.
        case 0:
          break;
        case 1:
          // Code 1 renders its remaining children into a fresh zero curve and combines it with
          // curve sample by sample; counter reaches childCount, so no children are left for after
          // the switch.
          int operator = readOperator(dis);
          counter = checkedIncrement(counter,childCount);
          float[] bCurve = new float[curve.length];
          for(; counter < childCount; counter++) {
            applyEffect(bCurve,dis);
          }
          for (int a = 0; a < curve.length; a++) {
            curve[a] = applyOp(operator,curve[a],bCurve[a]);
          }
          break;
        case 100:
          operator = readOperator(dis);
          counter = checkedIncrement(counter,childCount);
          bCurve = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          for (int a = 0; a < curve.length; a++) {
            // Noise node: each random value, multiplied by 2^-23 and offset by -1, is scaled by
            // the parameter curve before the operator applies.
            float subCurve = game.nextRandom()*(1f/(1<<23))-1f;
            curve[a] = applyOp(operator,curve[a],bCurve[a]*subCurve);
          }
          break;
        case 101:
        case 102:
        case 103:
          operator = readOperator(dis);
          counter = checkedIncrement(counter,childCount);
          float[] times = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float[] ampDuplicate = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float totalTime = 0;
          for (int a = 0; a < curve.length; a++) {
            float waveVal = 0;
            float amp = ampDuplicate[a];
            float interval = times[a];
            float curveValue = curve[a];
            // Phase in cycles: times holds a frequency in Hz per sample, since each sample adds
            // times[a] / 44000 cycles; a constant 440 completes one cycle every 100 samples. The
            // phase is read before adding, so the first sample is at phase 0.
            float time = 1f*totalTime/44000;
            switch(code) {
              // 101 is a sine, 102 a square that is +1 when the phase fraction exceeds 0.5 and -1
              // otherwise, and 103 a saw rising from -1 to 1 each cycle.
              case 101: waveVal = (float)Math.sin(time*Math.PI*2.0); break;
              case 102: waveVal = (time-(float)Math.floor(time)) > 0.5f ? 1 : -1; break;
              case 103: waveVal = (time-(float)Math.floor(time))*2-1; break;
            }
            curve[a] = applyOp(operator,curveValue,amp*waveVal);
            totalTime += interval;
          }
          break;
        case 104:
          operator = readOperator(dis);
          counter = checkedIncrement(counter,childCount);
          // Code 104 builds a curve from segment nodes of code 500, each holding four time and
          // value points with times in samples; inputCheckTable marks samples already set, so the
          // first segment covering a sample wins.
          boolean[] inputCheckTable = new boolean[curve.length];
          float[] anotherCurve = new float[curve.length];
          for(; counter < childCount; counter++) {
            short opcode1 = dis.readShort();
            short subTrackA = dis.readShort();
            if (opcode1 != 500 || subTrackA != 0) {
              throwError();
            }
            float t0 = dis.readFloat();
            float v0 = dis.readFloat();
            float t1 = dis.readFloat();
            float v1 = dis.readFloat();
            float t2 = dis.readFloat();
            float v2 = dis.readFloat();
            float t3 = dis.readFloat();
            float v3 = dis.readFloat();
            float timeDelta = t3-t0;
            // Segments shorter than half a sample are ignored; the inner handle times are pulled
            // at least half a sample from the ends so the slope divisions stay finite.
            if (timeDelta >= 0.5f) {
              if (t2 > t3-0.5f) {
                t2 = t3-0.5f;
              }
              if (t1 < t0+0.5f) {
                t1 = t0+0.5f;
              }
              // v1 and v2 become end slopes per unit of tt: the slope from an end point to its
              // handle, times the segment length.
              v1 -= v0;
              v1 /= (t1-t0);
              v1 *= timeDelta;
              v2 -= v3;
              v2 /= (t2-t3);
              v2 *= timeDelta;
              int timeA = (int)t0;
              if (timeA < 0) {
                timeA = 0;
              }
              int timeB = ((int)t3)+1;
              if (timeB > curve.length) {
                timeB = curve.length;
              }
              // Cubic Hermite segment between (t0, v0) and (t3, v3)
              for (int x = timeA; x < timeB; x++) {
                float tt = (x - t0)/(timeDelta);
                float s2 = v1+v2+2*(v0-v3);
                float s3 = v3-v0-v1-s2;
                // At tt = 0 the cubic gives v0 with slope v1; at tt = 1 it gives v0 + v1 + s3 + s2
                // = v3 with slope v2.
                float add = v0 + v1*tt + s3*tt*tt + s2*tt*tt*tt;
                if (!inputCheckTable[x]) {
                  anotherCurve[x] = add;
                  inputCheckTable[x] = true;
                }
              }
            }
          }
          // Samples before the first set one take its value and gaps after a segment hold the last
          // set value; with no segments the whole curve is 0.
          float numA = 0;
          for (int x = 0; x < curve.length; x++) {
            if (inputCheckTable[x]) {
              numA = anotherCurve[x];
              break;
            }
          }
          for (int x = 0; x < curve.length; x++) {
            if(inputCheckTable[x]) {
              numA = anotherCurve[x];
            } else {
              anotherCurve[x] = numA;
            }
            curve[x] = applyOp(operator,curve[x],anotherCurve[x]);
          }
          break;
        case 105:
          operator = readOperator(dis);
          counter = checkedIncrement(counter,childCount);
          float[] params = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float[] paramsDuplicate = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float totalVal = 1;
          for (int a = 0; a < curve.length; a++) {
            float amp = paramsDuplicate[a];
            float paramVal = -params[a];
            // totalVal is multiplied before use, so even sample 0 is decayed; a constant rate of 1
            // leaves about e^-1 ≈ 0.368 after 44000 samples, so rates are per second.
            totalVal *= (float)Math.exp(paramVal/44000);
            curve[a] = applyOp(operator,curve[a],amp*totalVal);
          }
          break;
        case 200:
          float[] inputBuffer = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float lastFilteredPhaseInput = 0;
          float lastFilteredPhaseOutput = 0;
          for (int a = 1; a < curve.length; a++) {
            float f = inputBuffer[a];
            // One-pole high-pass y = alpha * (previous y + x - previous x) with alpha = RC / (RC +
            // 1/44000): 1000 Hz gives RC ≈ 1.59e-4 and alpha ≈ 0.875. A negative frequency clamps
            // RC to 0 and zeroes the output; sample 0 is left as it was.
            float rcHz = 1/(f*2*(float)Math.PI);
            if(rcHz < 0) {
              rcHz = 0;
            }
            float samplingHz = 44000;
            float alpha = rcHz/(rcHz+(1/samplingHz));
            float delta = curve[a];
            lastFilteredPhaseOutput = alpha*(lastFilteredPhaseOutput+ delta - lastFilteredPhaseInput);
            lastFilteredPhaseInput = curve[a];
            curve[a] = lastFilteredPhaseOutput;
          }
          break;
        case 201:
          float[] freqs = readFloatArray(dis, curve.length);
          counter = checkedIncrement(counter,childCount);
          float total = 0;
          for (int a = 0; a < curve.length; a++) {
            float freq = freqs[a];
            // One-pole low-pass with alpha = 1 - e^(-2πf / 44000): 1000 Hz gives about 0.133. A
            // negative frequency clamps alpha to 0, holding the previous output.
            float alpha = 1.0f - (float)Math.exp(-freq*2.0f*Math.PI/44000.0);
            if (alpha < 0) {
              alpha = 0;
            }

            float nextVal = curve[a];
            total += (nextVal-total)*alpha;

            curve[a] = total;
          }
          break;
          case 202:
          float[] freqA = readFloatArray(dis, curve.length);
          counter = checkedIncrement(counter,childCount);
          float[] qA = readFloatArray(dis, curve.length);
          counter = checkedIncrement(counter,childCount);
          float[] q2 = readFloatArray(dis, curve.length);
          counter = checkedIncrement(counter,childCount);

          float lastFilteredPhaseInputA = 0;

          float rxA = 0;
          float rvA = 0;

          // The resonator form of the wave-table builders, driven per sample: f3 is held to 1 to
          // 8000 Hz, q5 to at least 0.025 in the input factor 1 / (q5 * 44000), and q to 25 to
          // 1000 as the damping on velocity. Sample 0 is skipped.
          for (int a = 1; a < curve.length; a++) {
            float fVal = curve[a];
            float q = q2[a];
            if(q < 25) {
              q = 25;
            } else if(q > 1000) {
              q = 1000;
            }
            float q5 = qA[a];
            if(q5 < 0.025f) {
              q5 = 0.025f;
            }

            float f3 = freqA[a];
            if(f3 < 1) {
              f3 = 1;
            } else if(f3 > 8000) {
              f3 = 8000;
            }
            float omega = 3.1415927f*f3;
            float damping = 1f / (4 * omega * omega * q5);
            float stiffness = 1f / (damping*44000);
            float factor5 = 1f / (q5 *44000);

            float delta = fVal - lastFilteredPhaseInputA;
            lastFilteredPhaseInputA = fVal;

            float accel = factor5*(delta - rxA*stiffness - q * rvA);
            rvA += accel;
            rxA += rvA;

            curve[a] = rxA*500;
          }
          break;
        case 203:
          // Gain, soft saturation and gain, each read from its own parameter array; sample 0 is
          // skipped throughout.
          float[] minFreqs = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          for(int a = 1; a < curve.length; a++) {
            curve[a] *= minFreqs[a];
          }
          minFreqs = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          for (int a = 1; a < curve.length; a++) {
            float maxVal = minFreqs[a];
            if(maxVal < 0.0001f) {
              maxVal = 0.0001f;
            } else if(maxVal > 1) {
              maxVal = 1;
            }
            float min = 1-maxVal;
            if(curve[a] > min) {
              // Values beyond min = 1 - maxVal bend toward ±1 without reaching it: maxVal 0.5 maps
              // an input of 1 to 0.5 + 0.5 * (1 - e^-1) ≈ 0.816. maxVal is held within 0.0001 to
              // 1.
              curve[a] = min+maxVal*(1- (float)Math.exp(-(curve[a]-min)/maxVal));
            } else if(curve[a] < -min) {
              curve[a] = -(min+maxVal*(1- (float)Math.exp(-(-curve[a]-min)/maxVal)));
            }
          }
          minFreqs = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          for (int a = 1; a < curve.length; a++) {
            curve[a] *= minFreqs[a];
          }
          break;
        case 204:
          float[] delays = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float[] all = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          float[] all2 = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          // aCurve is the delay line: each sample stores the input plus the delayed value, times
          // the feedback gain all, and the output adds the delayed value times all2. Delays are in
          // seconds, so 0.01 s reaches 440 samples back; reads outside the curve count as 0.
          float[] aCurve = new float[curve.length];
          for (int a = 1; a < curve.length; a++) {
            float inputSound = 0;
            float val = curve[a];
            int b = a-(int)(delays[a]*44000);
            if (b >= 0 && b < curve.length) {
              inputSound = aCurve[b];
            }
            aCurve[a] = (inputSound+curve[a])*all[a];
            curve[a] = val+inputSound*all2[a];
          }
          break;
        case 205:
          float[] ff = readFloatArray(dis,curve.length);
          counter = checkedIncrement(counter,childCount);
          for (int a = 1; a < curve.length; a++) {
            // Each sample is averaged with the curve read ff[a] seconds earlier, linearly
            // interpolated; because the curve is rewritten in place in ascending order, a positive
            // offset reads samples this pass has already averaged.
            float x = a-(ff[a]*44000);
            int xx = (int)Math.floor(x);
            if (xx >= 0 && xx < curve.length-1) {
              float m = x-xx;
              float v0= curve[xx];
              float v1 = curve[xx+1];
              float interpolated = v0+((m)*(v1-v0));
              curve[a] = (interpolated+curve[a])*0.5f;
            }
          }
          break;
        // An unknown code throws; the catch below prints it and none of the node's children are
        // applied.
        default: throwError(); break;
      }
      // Children not consumed by the case are applied in order to the same curve, so effects
      // chain.
      for (int a = counter; a < childCount; a++) {
        applyEffect(curve, dis);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only sets the target; the rumble then fades in or out over 100 ms as run ramps tension.
   */
  final synchronized void setTensionOn(boolean tension) {
    tensionOn = tension;
  }

  /**
   * Each call renders the resource afresh, so noise nodes differ between calls.
   */
  final float[] loadSamples(String fileName) {
    return readSamplesFile(fileName);
  }

  /**
   * mixVoices belongs to the callers of playVoice and renderVoices to the mixing loop; the two are
   * touched together only in syncVoices, under the engine's lock.
   */
  private VoiceSlot[] mixVoices = new VoiceSlot[16];
  private VoiceSlot[] renderVoices = new VoiceSlot[16];

  private synchronized void syncVoices() {
    for (int a = 0; a < mixVoices.length; a++) {
      // A pending slot hands its samples, position and volume to the matching render slot.
      if (mixVoices[a].pending) {
        mixVoices[a].pending = false;
        renderVoices[a].pending = false;
        renderVoices[a].samples = mixVoices[a].samples;
        renderVoices[a].position = mixVoices[a].position;
        renderVoices[a].volume = mixVoices[a].volume;
      }
      // Positions are copied back on every call, so playVoice sees progress at most one buffer
      // old.
      mixVoices[a].position = renderVoices[a].position;
    }
  }

  /**
   * Ignored while sound is off or the engine is not ready.
   */
  final synchronized void playVoice(float[] samples, float volume) {
    if (!soundOn || !ready) { return; }
    // Find a free slot
    for(int v = 0; v < mixVoices.length; v++) {
      if(mixVoices[v].samples == null) {
        mixVoices[v].start(samples,volume);
        return;
      }
    }
    // All slots are busy: replace the sound that has played the longest.
    int leastPlayedTime = 0;
    int leastPlayedIndex = 0;
    // Picks the largest position; ties keep the lowest index, and if every position is 0, slot 0
    // is replaced.
    for (int v = 0; v < mixVoices.length; v++) {
      if(mixVoices[v].samples != null) {
        if(leastPlayedTime < mixVoices[v].position) {
          leastPlayedTime = mixVoices[v].position;
          leastPlayedIndex = v;
        }
      }
    }
    mixVoices[leastPlayedIndex].start(samples,volume);
  }

  /**
   * Skips two header ints, applies one root effect node to a zero curve of 65536 samples, about
   * 1.49 s, then fades the end. Exceptions are swallowed, so a read failure returns whatever was
   * rendered.
   */
  private float[] readSamplesFile(String fileName) {
    DataInputStream dis = null;
    float[] renderedCurve = new float[1 << 16];

    try {
      dis = new DataInputStream(new BufferedInputStream(Graviroids.class.getResourceAsStream(fileName)));
      dis.readInt();
      dis.readInt();
      applyEffect(renderedCurve,dis);
      // Fade the last 1024 samples out to zero
      for(int a = 0; a < 1024; a++) {
        // Sample a from the end is scaled by a / 1024: the last sample becomes 0 and the 1024th
        // from the end keeps 1023/1024.
        int index = renderedCurve.length-a-1;
        renderedCurve[index] = renderedCurve[index]*a*(1f/1024);
      }
    } catch (Exception e) {

    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (Exception e) {

        }
      }
    }

    return renderedCurve;
  }
}
