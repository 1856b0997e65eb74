/**
 * Defines a fixed set of loot tier presets, each bundling a time limit in milliseconds, three
 * thresholds, a spawn delay, six bed entries and twelve chance values. The private constructor
 * means the only instances are the static presets declared here. Every field, static or not, is
 * public and non-final, so the presets are shared mutable state: a change made through any
 * reference is seen by all code that reads that tier.
 */
public final class LootTier
{
  /**
   * Tiers A, B and C use -1 for all three thresholds. From D onward the three thresholds rise, as
   * in tierD with 100, 175 and 250.
   */
  public static LootTier tierA = new LootTier(10000, -1, -1, -1, 120, new int[] { 1, 1, 1, 1, 1, 1 }, new int[] { 8, 16, 24, 32, 40, 48, 56, 64, 78, 86, 92, 100 });
  /**
   * Read as running totals, tierB's first three chance entries give slots of 16, 30 and 26 points,
   * since 46 - 16 = 30 and 72 - 46 = 26.
   */
  public static LootTier tierB = new LootTier(10000, -1, -1, -1, 105, new int[] { 3, 2, 1, 1, 2, 1 }, new int[] { 16, 46, 72, 84, 88, 92, 94, 95, 96, 97, 98, 100 });
  public static LootTier tierC = new LootTier(10000, -1, -1, -1, 70, new int[] { 1, 1, 1, 1, 1, 1 }, new int[] { 8, 16, 24, 32, 40, 48, 56, 64, 78, 86, 92, 100 });
  public static LootTier tierD = new LootTier(45000, 100, 175, 250, 135, new int[] { 0, 0, 1, 0, 0, 1 }, new int[] { 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
  public static LootTier tierE = new LootTier(60000, 300, 400, 733, 125, new int[] { 0, 1, 0, 1, 1, 0 }, new int[] { 0, 60, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
  public static LootTier tierF = new LootTier(90000, 500, 750, 1000, 100, new int[] { 1, 1, 0, 0, 1, 0 }, new int[] { 0, 10, 50, 0, 0, 0, 0, 100, 0, 0, 0, 0 });
  public static LootTier tierG = new LootTier(100000, 700, 1200, 1500, 95, new int[] { 1, 0, 1, 1, 0, 1 }, new int[] { 0, 25, 50, 0, 0, 0, 0, 75, 100, 0, 0, 0 });
  public static LootTier tierH = new LootTier(100000, 1111, 1800, 2500, 75, new int[] { 0, 1, 1, 3, 1, 1 }, new int[] { 50, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0 });
  public static LootTier tierI = new LootTier(140000, 1333, 2333, 3533, 55, new int[] { 1, 2, 0, 1, 0, 1 }, new int[] { 25, 0, 0, 50, 85, 0, 0, 100, 0, 0, 0, 0 });
  public static LootTier tierJ = new LootTier(160000, 1600, 2800, 3500, 90, new int[] { 1, 2, 1, 1, 1, 1 }, new int[] { 25, 30, 0, 55, 80, 0, 0, 85, 100, 0, 0, 0 });
  public static LootTier tierK = new LootTier(130000, 1750, 3000, 3933, 80, new int[] { 1, 3, 1, 1, 2, 1 }, new int[] { 0, 0, 40, 0, 0, 100, 0, 0, 0, 0, 0, 0 });
  public static LootTier tierL = new LootTier(210000, 2800, 5750, 6700, 60, new int[] { 1, 2, 1, 1, 1, 1 }, new int[] { 20, 30, 50, 0, 0, 70, 90, 0, 0, 100, 0, 0 });
  public static LootTier tierM = new LootTier(200000, 3100, 5900, 6700, 40, new int[] { 1, 1, 1, 3, 1, 1 }, new int[] { 15, 30, 45, 0, 60, 75, 90, 0, 0, 100, 0, 0 });
  public static LootTier tierN = new LootTier(140000, 3333, 3750, 4000, 70, new int[] { 1, 1, 1, 1, 2, 1 }, new int[] { 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 100, 0 });
  public static LootTier tierO = new LootTier(180000, 3500, 5000, 5555, 55, new int[] { 3, 1, 1, 1, 2, 1 }, new int[] { 0, 0, 0, 40, 0, 0, 0, 60, 0, 0, 100, 0 });
  public static LootTier tierP = new LootTier(200000, 3800, 5300, 5833, 60, new int[] { 1, 1, 1, 3, 2, 1 }, new int[] { 0, 0, 0, 20, 0, 0, 0, 30, 0, 50, 65, 100 });
  public static LootTier tierQ = new LootTier(210000, 4500, 5750, 6100, 60, new int[] { 2, 1, 1, 3, 1, 1 }, new int[] { 0, 0, 0, 10, 0, 25, 0, 50, 60, 70, 80, 100 });
  public static LootTier tierR = new LootTier(240000, 5400, 6500, 7000, 50, new int[] { 1, 2, 1, 1, 2, 1 }, new int[] { 0, 0, 4, 11, 18, 25, 32, 39, 46, 53, 60, 100 });
  /**
   * tierS has the longest time limit of any preset, 480000 ms or 480 seconds, and the shortest
   * spawn delay together with tierM, both at 40.
   */
  public static LootTier tierS = new LootTier(480000, 7000, 11500, 13333, 40, new int[] { 1, 1, 1, 1, 1, 1 }, new int[] { 8, 16, 24, 32, 40, 48, 56, 64, 78, 86, 92, 100 });
  public static LootTier tierT = new LootTier(150000, 5000, 6500, 7500, 75, new int[] { 3, 1, 1, 1, 2, 1 }, new int[] { 15, 0, 25, 45, 0, 60, 70, 80, 90, 100, 0, 0 });

  /** Tiers D through T; A to C are not part of this list. */
  public static LootTier[] tiers = { tierD, tierE, tierF, tierG, tierH, tierI, tierJ, tierK, tierL, tierM, tierN, tierO, tierP, tierQ, tierR, tierS, tierT };

  /** The kind of each of the six beds: 0 none, 1 plain, 2 quick, 3 comfortable. */
  public int[] bedTypes;

  /** Twelve ascending cumulative chances, each list ending at 100. */
  public int[] cumulativeChances;

  /**
   * Across the presets this runs from 10000 ms for A to C up to 480000 ms for S.
   */
  public int timeLimitMs;

  /**
   * All three are -1 in tiers A, B and C.
   */
  public int firstThreshold;
  public int secondThreshold;
  public int thirdThreshold;

  /**
   * Preset values range from 40 to 135.
   */
  public int spawnDelay;

  /**
   * The arrays are stored as passed, without copying, so each preset keeps the very array object
   * it was built with.
   */
  private LootTier(int timeLimitMs, int firstThreshold, int secondThreshold, int thirdThreshold, int spawnDelay, int[] bedTypes, int[] cumulativeChances)
  {
    this.timeLimitMs = timeLimitMs;
    this.firstThreshold = firstThreshold;
    this.secondThreshold = secondThreshold;
    this.thirdThreshold = thirdThreshold;
    this.spawnDelay = spawnDelay;
    this.bedTypes = bedTypes;
    this.cumulativeChances = cumulativeChances;
  }
}
