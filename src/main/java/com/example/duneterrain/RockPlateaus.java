package com.example.duneterrain;

final class RockPlateaus {
  static int count(long seed, int configuredMaximum) {
    // floorMod keeps negative seeds non-negative, so this is always 1 to 3; seed -3 with maximum 2
    // gives 2.
    return 1 + Math.floorMod(seed, Math.max(1, Math.min(3, configuredMaximum)));
  }

  static int interval(int configuredInterval, int maximumHeight, int count) {
    return Math.max(1, Math.min(5, Math.min(configuredInterval, Math.max(1, maximumHeight / count))));
  }

  // Plateau step for a point: 0 beyond 90% of the radius, rising in equal bands towards the centre up to count.
  static int level(double distance, double radius, int count) {
    double fraction = distance / radius;
    if (fraction > 0.90D) return 0;
    // At the centre the band formula gives count + 1, so min caps it.
    return Math.min(count, 1 + (int) Math.floor((0.90D - fraction) / (0.90D / count)));
  }
}
