/*
 * Reduces a packed byte buffer of colour triples to a 256-entry palette by training a ring of 256
 * neurons, each a colour held at 16 times the byte scale. Call quantize() to run the steps in
 * their required order: learn() pulls neurons toward sampled pixels, unbiasNetwork() scales them
 * back to bytes and numbers them, and buildIndex() sorts them by the middle channel and builds
 * netIndex. buildColorMap() then emits the palette in colour-number order, and after that
 * findNearest() can map any colour to its palette number. The network, netIndex, freq, bias and
 * radPower arrays are state shared across these calls.
 */
package xin.sparkle.wechatlite.module.workbench.gif.encoder;

class ColorQuantizer {

  protected int samplingFactor;

  protected byte[] pixels;

  protected int pixelCount;

  protected int[][] network;

  protected int[] netIndex = new int[256];

  protected int[] bias = new int[256];

  protected int[] freq = new int[256];

  protected int[] radPower = new int[32];

  protected int decayPeriod;

  public ColorQuantizer(byte[] thePixels, int pixelCount, int samplingFactor) {
    pixels = thePixels;
    this.pixelCount = pixelCount;
    this.samplingFactor = samplingFactor;

    // initializes the network nodes
    network = new int[256][];
    for (int i = 0; i < 256; ++i) {
      network[i] = new int[4];
      int[] a = network[i];
      a[0] = a[1] = a[2] = (i << 12) / 256; // all have same intensity
      freq[i] = 256; // initial frequencies
      bias[i] = 0; // zero correction bias for frequencies
    }
  }

  /**
   * Finds the network entry closest to the given colour and returns its
   * colour index.
   */
  public int findNearest(int c0, int c1, int c2) {
    int i0;
    int dist, bestD;
    int[] n;
    int bestPos;

    bestD = 1000; // biggest possible dist is 256*3
    bestPos = -1;
    // netIndex points into the sorted network near this middle-channel value. The search walks
    // upward with i0 and downward with k from that point, using the Manhattan distance.
    i0 = netIndex[c1]; // index on G
    int k = i0 - 1;

    while ((i0 < 256) || (k >= 0)) {
      if (i0 < 256) {
        n = network[i0];
        dist = n[1] - c1; // inx key
        // The network is sorted on n[1], so once the middle-channel gap alone reaches bestD, no
        // entry further up can win.
        if (dist >= bestD) {
          i0 = 256; // stop iter
        } else {
          ++i0;
          if (dist < 0) {
            dist = -dist;
          }
          int b0 = n[0] - c0;
          if (b0 < 0) {
            b0 = -b0;
          }
          dist += b0;
          if (dist < bestD) {
            int b2 = n[2] - c2;
            if (b2 < 0) {
              b2 = -b2;
            }
            dist += b2;
            if (dist < bestD) {
              bestD = dist;
              // n[3] is the colour number set by unbiasNetwork, which keeps the position in the
              // colour map even after sorting. -1 is returned only if nothing was closer than
              // 1000.
              bestPos = n[3];
            }
          }
        }
      }
      if (k >= 0) {
        n = network[k];
        dist = c1 - n[1];
        if (dist >= bestD) {
          k = -1;
        } else {
          --k;
          if (dist < 0) {
            dist = -dist;
          }
          int b0;
          b0 = n[0] - c0;
          if (b0 < 0) {
            b0 = -b0;
          }
          dist += b0;
          if (dist < bestD) {
            int b2 = n[2] - c2;
            if (b2 < 0) {
              b2 = -b2;
            }
            dist += b2;
            if (dist < bestD) {
              bestD = dist;
              bestPos = n[3];
            }
          }
        }
      }
    }
    return bestPos;
  }

  /**
   * Move neighboring neurons towards biased (b,g,r,) by the radius powers
   */
  protected void alterNeighbors(int rad, int i, int c0, int c1, int c2) {
    // lo and hi are exclusive bounds, clamped so that j and k stay inside 0..255.
    int j, k, lo, hi, a, m;
    lo = i - rad;
    if (lo < -1) {
      lo = -1;
    }
    hi = i + rad;
    if (hi > 256) {
      hi = 256;
    }
    j = i + 1;
    k = i - 1;
    m = 1;
    while ((j < hi) || (k > lo)) {
      // m counts steps outward from i, so nearer neighbours get the larger radPower weights.
      a = radPower[m++];
      if (j < hi) {
        int[] p = network[j++];
        try {
          // Dividing by 262144 (256*1024) turns the radPower weight into a fraction. For example,
          // with alpha 1024 the weight at m=0 would be 1024*256 = 262144, which is a full move.
          p[0] -= a * (p[0] - c0) / 262144;
          p[1] -= a * (p[1] - c1) / 262144;
          p[2] -= a * (p[2] - c2) / 262144;
        } catch (Exception e) {
          // Do nothing
        }
      }
      if (k > lo) {
        int[] p = network[k--];
        try {
          p[0] -= a * (p[0] - c0) / 262144;
          p[1] -= a * (p[1] - c1) / 262144;
          p[2] -= a * (p[2] - c2) / 262144;
        } catch (Exception e) {
          // Do nothing
        }
      }
    }
  }

  /**
   * Return the RGB colour map calculated from the final netIndex entries.
   */
  public byte[] buildColorMap() {
    byte[] map = new byte[256 * 3];
    int[] index = new int[256];
    for (int i = 0; i < 256; ++i) {
      // Inverts the colour numbers so the palette is written in colour-number order, the same
      // numbers findNearest returns.
      index[network[i][3]] = i;
    }
    int k = 0;
    for (int i = 0; i < 256; i++) {
      int j = index[i];
      map[k++] = (byte) (network[j][0]);
      map[k++] = (byte) (network[j][1]);
      map[k++] = (byte) (network[j][2]);
    }
    return map;
  }

  /**
   * Search for biased (b,g,r) values. Finds closest neuron (min dist) and
   * updates the frequencies and biases of all neurons.
   */
  protected int selectWinner(int b, int g, int r) {
    int dist, a, biasDist, betaFreq, bestPos = -1, bestBiasPos = -1, bestD, bestBiasD;
    // Starts at Integer.MAX_VALUE.
    bestD = ~(1 << 31);
    bestBiasD = bestD;
    for (int i = 0; i < 256; ++i) {
      int[] n = network[i]; // ni-th neuron
      int dist0 = n[0] - b;
      if (dist0 < 0) {
        dist0 = -dist0;
      }
      int dist1 = n[1] - g;
      if (dist1 < 0) {
        dist1 = -dist1;
      }
      dist = dist0 + dist1;
      int dist2 = n[2] - r;
      if (dist2 < 0) {
        dist2 = -dist2;
      }
      dist += dist2;
      if (dist < bestD) {
        bestD = dist;
        bestPos = i;
      }
      // Neurons that win often build up negative bias, which raises their biased distance and lets
      // rarely used neurons win the returned choice.
      biasDist = dist - (bias[i] >> 12);
      if (biasDist < bestBiasD) {
        bestBiasD = biasDist;
        bestBiasPos = i;
      }
      // Each neuron's frequency decays by 1/1024 per call, and that amount is added to its bias.
      // While freq is below 1024, as with the starting 256, betaFreq is 0.
      betaFreq = (freq[i] >> 10);
      freq[i] -= betaFreq;
      bias[i] += (betaFreq << 10);
    }
    // Only the neuron nearest by plain distance gains frequency and loses bias, while the biased
    // winner is the one returned to be moved.
    freq[bestPos] += 64;
    bias[bestPos] -= 65536;
    return (bestBiasPos);
  }

  /**
   * Insertion sort of network and building of netIndex[0..255]
   * (to do after unbias).
   */
  public void buildIndex() {
    int i, j, smallPos, smallVal, previousCol, startPos;
    int[] p;
    int[] q;
    previousCol = 0;
    startPos = 0;
    // This is a selection sort on the middle channel that swaps whole entries, including the
    // colour number in [3].
    for (i = 0; i < 256; i++) {
      p = network[i];
      smallPos = i;
      smallVal = p[1]; // index on g
      // find smallest in i..netSize-1
      for (j = i + 1; j < 256; j++) {
        q = network[j];
        if (q[1] < smallVal) {
          smallPos = j;
          smallVal = q[1]; // index on g
        }
      }
      q = network[smallPos];
      // swap p (i) and q (smallPos) entries
      if (i != smallPos) {
        j = q[0];
        q[0] = p[0];
        p[0] = j;
        j = q[1];
        q[1] = p[1];
        p[1] = j;
        j = q[2];
        q[2] = p[2];
        p[2] = j;
        j = q[3];
        q[3] = p[3];
        p[3] = j;
      }
      // smallVal entry is now in position i
      if (smallVal != previousCol) {
        // Each middle-channel value points to the midpoint of its run. For example, entries with
        // value 5 at positions 10..12 give (10+13)>>1 = 11. Skipped values point to i, where the
        // next run starts.
        netIndex[previousCol] = (startPos + i) >> 1;
        for (j = previousCol + 1; j < smallVal; j++) {
          netIndex[j] = i;
        }
        previousCol = smallVal;
        startPos = i;
      }
    }
    // Closes the last run, and any higher values point to the last entry.
    netIndex[previousCol] = (startPos + 255) >> 1;
    for (j = previousCol + 1; j < 256; j++) {
      netIndex[j] = 255;
    }
  }

  /**
   * Move neuron i towards biased (b,g,r) by factor alpha
   */
  protected void alterSingle(int alpha, int i, int b, int g, int r) {
    int[] n = network[i];
    // alpha/1024 is the fraction of the gap that is closed, so an alpha of 1024 moves the neuron
    // all the way onto the sample.
    n[0] -= (alpha * (n[0] - b)) / 1024;
    n[1] -= (alpha * (n[1] - g)) / 1024;
    n[2] -= (alpha * (n[2] - r)) / 1024;
  }

  /**
   * Main Learning Loop
   */
  public void learn() {
    int i, j, b, g, r;
    int radius, rad, alpha, step, delta, samplePixels;
    byte[] p;
    int pix, lim;
    // pixelCount is used as the byte length of pixels, three bytes per sample. Small buffers are
    // read in full.
    if (pixelCount < 1509) {
      samplingFactor = 1;
    }
    // For example, a samplingFactor of 10 gives a decay period of 33.
    decayPeriod = 30 + (samplingFactor - 1) / 3;
    p = pixels;
    pix = 0;
    lim = pixelCount;
    samplePixels = pixelCount / (3 * samplingFactor);
    // delta makes alpha and radius decay about 100 times over the run.
    delta = samplePixels / 100;
    alpha = 1024;
    radius = 2048;
    rad = radius >> 6;
    for (i = 0; i < rad; i++) {
      radPower[i] = alpha * (((rad * rad - i * i) * 256) / (rad * rad));
    }
    // The step is 1497 unless pixelCount is a multiple of 499, then 1473, 1461 and 1509 in turn.
    // For example, 3000 % 499 = 6, so the step is 1497. Below 1509 bytes, every triple is read in
    // order.
    step = pixelCount < 1509
        ? 3
        : pixelCount % 499 != 0 ? 1497 : pixelCount % 491 != 0 ? 1473 : pixelCount % 487 != 0 ? 1461 : 1509;
    // image getPixel/incr step
    i = 0;
    while (i < samplePixels) {
      // Channels are scaled by 16 to match the neuron scale.
      b = (p[pix + 0] & 0xff) << 4; // pixel blue
      g = (p[pix + 1] & 0xff) << 4;
      r = (p[pix + 2] & 0xff) << 4;
      j = selectWinner(b, g, r);
      alterSingle(alpha, j, b, g, r);
      if (rad != 0) {
        alterNeighbors(rad, j, b, g, r); // alter neighbours
      }
      pix += step;
      if (pix >= lim) {
        // Wraps around to the start of the buffer.
        pix -= pixelCount;
      }
      ++i;
      if (delta == 0) {
        delta = 1;
      }
      // alpha decays by alpha / decayPeriod, the radius by radius / 30
      if (i % delta == 0) {
        alpha -= alpha / decayPeriod;
        // For example, a radius of 2048 becomes 1980 after one decay, so rad drops from 32 to 30.
        // A rad of 1 or less turns neighbour updates off.
        radius -= radius / 30;
        rad = radius >> 6;
        if (rad <= 1) {
          rad = 0;
        }
        for (int k = 0; k < rad; k++) {
          radPower[k] = ((rad * rad - k * k) * 256) / (rad * rad) * alpha;
        }
      }
    }
  }

  public byte[] quantize() {
    learn();
    unbiasNetwork(); // Unbias the network
    buildIndex();
    return buildColorMap();
  }

  public void unbiasNetwork() {
    for (int i = 0; i < 256; ++i) {
      // Shifting right by 4 undoes the scaling by 16 from training.
      network[i][0] >>= 4;
      network[i][1] >>= 4;
      network[i][2] >>= 4;
      network[i][3] = i; // Record color number
    }
  }


}
