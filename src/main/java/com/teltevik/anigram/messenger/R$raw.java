/*
 * Holds one int constant for each of 431 raw resources, and nothing in the class runs: it has no
 * methods and no mutable state. Every value shares the upper 16 bits 0x7F07, and the low 16 bits
 * form an entry index running from 0 to 430 with no gaps and no repeats. Each field is a
 * compile-time constant, so javac copies its literal into every class that reads it, and those
 * classes must be compiled in the same build as this one. Fields are declared out of numeric
 * order: the lowest ID is on teltevik_animations_english and the highest on wood_done_3.
 */
package com.teltevik.anigram.messenger;

/**
 * The class is final and declares no constructor, so Java supplies an implicit public no-argument
 * one. An instance would carry nothing, since every member is static, and callers read the fields
 * through the class name R$raw.
 */
public final class R$raw
{
  /**
   * Entries are numbered by name in alphabetical order, not in declaration order. This field and
   * the eight after it sort after every teltevik_ic_id_ name, so they hold the top of the range,
   * entries 422 to 430 (this one is 2131165606 − 2131165184 = 422). A new resource whose name
   * sorts before an existing one shifts that one and every later ID up by one. These numbers are
   * therefore only valid within the build they came from and must not be stored or sent elsewhere.
   */
  public static final int teltevik_on_demand_config = 2131165606;
  /**
   * Entry 423 (2131165607 − 2131165184), one above teltevik_on_demand_config. After the shared
   * teltevik_ prefix, 'p' sorts after 'o', so this name takes the next slot.
   */
  public static final int teltevik_places_english = 2131165607;
  /**
   * Entry 424 is the highest index of any teltevik_ name, because 'u' sorts after every other
   * first letter that follows the prefix. Adding a teltevik_ name that sorts after this one would
   * move all six unprefixed fields below up by one.
   */
  public static final int teltevik_unlock_icon_sound = 2131165608;
  /**
   * Names outside the teltevik_ prefix sort after it, because 'b', 's' and 'w' all come after 'a'.
   * That is why this field follows teltevik_unlock_icon_sound at 2131165609 and the wood_done_
   * series closes the range at 2131165614.
   */
  public static final int birdy_done_1 = 2131165609;
  /**
   * Entry 426 (2131165610 − 2131165184). The six unprefixed names take entries 425 to 430 and rise
   * alphabetically among themselves, yet all of them come after every teltevik_ name even though
   * 'b' and 's' sort before 't'. So no single alphabetical order over all names predicts these
   * IDs.
   */
  public static final int sound_in = 2131165610;
  /**
   * Entry 427. It shares the sound_ prefix with sound_in, and 'i' sorts before 'o', so sound_in
   * takes the lower index.
   */
  public static final int sound_out = 2131165611;
  /**
   * Entry 428. The three wood_done_ names differ only in their last digit, so they take
   * consecutive entries 428, 429 and 430.
   */
  public static final int wood_done_1 = 2131165612;
  /**
   * Entry 429 (2131165613 − 2131165184), between wood_done_1 and wood_done_3.
   */
  public static final int wood_done_2 = 2131165613;
  /**
   * This is the highest value in the class, 0x7F0701AE, with entry 430. With entries starting at
   * 0, that gives 431 resources, so the 16-bit entry field still has room for up to 65536.
   */
  public static final int wood_done_3 = 2131165614;
  /**
   * Entry 1, although it is declared before the entry-0 field on the last line of this block.
   * Declaration order inside the class has no effect on the values.
   */
  public static final int teltevik_bought_credits_sound = 2131165185;
  /**
   * Entry 2. "config" sorts before "emoticons_" because 'c' is less than 'e', so this field comes
   * ahead of the three emoticons fields.
   */
  public static final int teltevik_config = 2131165186;
  /**
   * Entries 3 to 5 go to the emoticons_ names in the order config, english, general, following
   * their first differing letters 'c', 'e' and 'g'.
   */
  public static final int teltevik_emoticons_config = 2131165187;
  /**
   * Entry 4 (2131165188 − 2131165184), the middle one of the three emoticons_ fields.
   */
  public static final int teltevik_emoticons_english = 2131165188;
  /**
   * Entry 5. The general_config field below follows it, because "general" sorts after "emoticons".
   */
  public static final int teltevik_emoticons_general = 2131165189;
  /**
   * Entry 6 is the last slot before the ic_id_ run begins at entry 7. "general_config" sorts
   * before "ic_id_" since 'g' comes before 'i'.
   */
  public static final int teltevik_general_config = 2131165190;
  /**
   * Its value equals the base 2131165184 (0x7F070000), so its entry is 0 and every other entry in
   * this document is computed by subtracting this value. "animations" sorts first among the
   * teltevik_ names because it starts with 'a'.
   */
  public static final int teltevik_animations_english = 2131165184;
  /**
   * The number in an teltevik_ic_id_ name is only part of the name; it is neither the resource ID
   * nor the entry index. The entry is value − 2131165184, so this field is 2131165191 − 2131165184
   * = 7. All suffixes have four digits, so they sort the same way as numbers, and the entries rise
   * with the suffix.
   */
  public static final int teltevik_ic_id_1159 = 2131165191;
  /**
   * Entry 8. The suffix jumps by 33 from 1159, but the ID rises by only one, so suffix gaps in
   * this sparse stretch never show up in the IDs.
   */
  public static final int teltevik_ic_id_1192 = 2131165192;
  public static final int teltevik_ic_id_1225 = 2131165193;
  /**
   * Entry 10 (2131165194 − 2131165184). Only 9 separates this suffix from 1225, yet the step in ID
   * is still one.
   */
  public static final int teltevik_ic_id_1234 = 2131165194;
  public static final int teltevik_ic_id_1260 = 2131165195;
  public static final int teltevik_ic_id_1272 = 2131165196;
  public static final int teltevik_ic_id_1305 = 2131165197;
  public static final int teltevik_ic_id_1346 = 2131165198;
  public static final int teltevik_ic_id_1357 = 2131165199;
  public static final int teltevik_ic_id_1361 = 2131165200;
  public static final int teltevik_ic_id_1372 = 2131165201;
  /**
   * Suffixes 1372 and 1373 are adjacent here, and so are their entries, 17 and 18. A gap of 1 in
   * the suffix and a gap of 33 both move the ID by exactly one.
   */
  public static final int teltevik_ic_id_1373 = 2131165202;
  public static final int teltevik_ic_id_1398 = 2131165203;
  public static final int teltevik_ic_id_1403 = 2131165204;
  public static final int teltevik_ic_id_1439 = 2131165205;
  public static final int teltevik_ic_id_1447 = 2131165206;
  public static final int teltevik_ic_id_1448 = 2131165207;
  public static final int teltevik_ic_id_1455 = 2131165208;
  public static final int teltevik_ic_id_1457 = 2131165209;
  public static final int teltevik_ic_id_1459 = 2131165210;
  /**
   * Entry 27. Any lookup from suffix to ID in this stretch has to list the pairs one by one, since
   * no formula fits suffixes like 1459 and 1467 landing on entries 26 and 27.
   */
  public static final int teltevik_ic_id_1467 = 2131165211;
  public static final int teltevik_ic_id_1472 = 2131165212;
  public static final int teltevik_ic_id_1479 = 2131165213;
  public static final int teltevik_ic_id_1484 = 2131165214;
  public static final int teltevik_ic_id_1487 = 2131165215;
  public static final int teltevik_ic_id_1492 = 2131165216;
  public static final int teltevik_ic_id_1511 = 2131165217;
  public static final int teltevik_ic_id_1512 = 2131165218;
  public static final int teltevik_ic_id_1522 = 2131165219;
  public static final int teltevik_ic_id_1528 = 2131165220;
  /**
   * Entry 37 for suffix 1544. Had a name such as teltevik_ic_id_1500 existed, it would take entry
   * 33, and this ID and every later one would rise by one.
   */
  public static final int teltevik_ic_id_1544 = 2131165221;
  public static final int teltevik_ic_id_1553 = 2131165222;
  public static final int teltevik_ic_id_1582 = 2131165223;
  public static final int teltevik_ic_id_1608 = 2131165224;
  public static final int teltevik_ic_id_1626 = 2131165225;
  public static final int teltevik_ic_id_1659 = 2131165226;
  public static final int teltevik_ic_id_1660 = 2131165227;
  public static final int teltevik_ic_id_1695 = 2131165228;
  public static final int teltevik_ic_id_1707 = 2131165229;
  public static final int teltevik_ic_id_1713 = 2131165230;
  public static final int teltevik_ic_id_1716 = 2131165231;
  public static final int teltevik_ic_id_1719 = 2131165232;
  public static final int teltevik_ic_id_1735 = 2131165233;
  public static final int teltevik_ic_id_1746 = 2131165234;
  public static final int teltevik_ic_id_1750 = 2131165235;
  public static final int teltevik_ic_id_1763 = 2131165236;
  public static final int teltevik_ic_id_1775 = 2131165237;
  public static final int teltevik_ic_id_1780 = 2131165238;
  public static final int teltevik_ic_id_1781 = 2131165239;
  /**
   * Entry 56, the second to last of the 51 sparse ic_id_ fields, which take entries 7 to 57.
   */
  public static final int teltevik_ic_id_1791 = 2131165240;
  /**
   * Suffixes jump from 1823 to 3373 but entries do not: this is entry 57 and teltevik_ic_id_3373 is
   * entry 58, because IDs count the names present, not suffix values. Below 3373 the suffixes are
   * sparse, so no fixed offset maps a suffix to its ID there.
   */
  public static final int teltevik_ic_id_1823 = 2131165241;
  /**
   * From here to teltevik_ic_id_3736 the suffixes are contiguous, so suffix and entry rise in step:
   * entry = suffix − 3315. For example, 3373 − 3315 = 58 and 3736 − 3315 = 421. This offset holds
   * only while no resource is added or removed with a name sorting before or inside this run.
   */
  public static final int teltevik_ic_id_3373 = 2131165242;
  /**
   * In the contiguous run, ID = suffix + 2131161869, which is 2131165184 − 3315. For example, 3374
   * + 2131161869 = 2131165243, which matches this line.
   */
  public static final int teltevik_ic_id_3374 = 2131165243;
  public static final int teltevik_ic_id_3375 = 2131165244;
  public static final int teltevik_ic_id_3376 = 2131165245;
  public static final int teltevik_ic_id_3377 = 2131165246;
  public static final int teltevik_ic_id_3378 = 2131165247;
  public static final int teltevik_ic_id_3379 = 2131165248;
  public static final int teltevik_ic_id_3380 = 2131165249;
  public static final int teltevik_ic_id_3381 = 2131165250;
  public static final int teltevik_ic_id_3382 = 2131165251;
  public static final int teltevik_ic_id_3383 = 2131165252;
  public static final int teltevik_ic_id_3384 = 2131165253;
  public static final int teltevik_ic_id_3385 = 2131165254;
  public static final int teltevik_ic_id_3386 = 2131165255;
  public static final int teltevik_ic_id_3387 = 2131165256;
  public static final int teltevik_ic_id_3388 = 2131165257;
  public static final int teltevik_ic_id_3389 = 2131165258;
  public static final int teltevik_ic_id_3390 = 2131165259;
  public static final int teltevik_ic_id_3391 = 2131165260;
  public static final int teltevik_ic_id_3392 = 2131165261;
  public static final int teltevik_ic_id_3393 = 2131165262;
  public static final int teltevik_ic_id_3394 = 2131165263;
  public static final int teltevik_ic_id_3395 = 2131165264;
  public static final int teltevik_ic_id_3396 = 2131165265;
  public static final int teltevik_ic_id_3397 = 2131165266;
  public static final int teltevik_ic_id_3398 = 2131165267;
  public static final int teltevik_ic_id_3399 = 2131165268;
  public static final int teltevik_ic_id_3400 = 2131165269;
  public static final int teltevik_ic_id_3401 = 2131165270;
  public static final int teltevik_ic_id_3402 = 2131165271;
  public static final int teltevik_ic_id_3403 = 2131165272;
  public static final int teltevik_ic_id_3404 = 2131165273;
  public static final int teltevik_ic_id_3405 = 2131165274;
  public static final int teltevik_ic_id_3406 = 2131165275;
  public static final int teltevik_ic_id_3407 = 2131165276;
  public static final int teltevik_ic_id_3408 = 2131165277;
  public static final int teltevik_ic_id_3409 = 2131165278;
  public static final int teltevik_ic_id_3410 = 2131165279;
  public static final int teltevik_ic_id_3411 = 2131165280;
  public static final int teltevik_ic_id_3412 = 2131165281;
  public static final int teltevik_ic_id_3413 = 2131165282;
  public static final int teltevik_ic_id_3414 = 2131165283;
  public static final int teltevik_ic_id_3415 = 2131165284;
  public static final int teltevik_ic_id_3416 = 2131165285;
  public static final int teltevik_ic_id_3417 = 2131165286;
  public static final int teltevik_ic_id_3418 = 2131165287;
  public static final int teltevik_ic_id_3419 = 2131165288;
  public static final int teltevik_ic_id_3420 = 2131165289;
  public static final int teltevik_ic_id_3421 = 2131165290;
  /**
   * A check of the offset formula: 3422 − 3315 = 107, and 2131165184 + 107 = 2131165291.
   */
  public static final int teltevik_ic_id_3422 = 2131165291;
  public static final int teltevik_ic_id_3423 = 2131165292;
  public static final int teltevik_ic_id_3424 = 2131165293;
  public static final int teltevik_ic_id_3425 = 2131165294;
  public static final int teltevik_ic_id_3426 = 2131165295;
  public static final int teltevik_ic_id_3427 = 2131165296;
  public static final int teltevik_ic_id_3428 = 2131165297;
  public static final int teltevik_ic_id_3429 = 2131165298;
  public static final int teltevik_ic_id_3430 = 2131165299;
  public static final int teltevik_ic_id_3431 = 2131165300;
  public static final int teltevik_ic_id_3432 = 2131165301;
  public static final int teltevik_ic_id_3433 = 2131165302;
  public static final int teltevik_ic_id_3434 = 2131165303;
  public static final int teltevik_ic_id_3435 = 2131165304;
  public static final int teltevik_ic_id_3436 = 2131165305;
  public static final int teltevik_ic_id_3437 = 2131165306;
  public static final int teltevik_ic_id_3438 = 2131165307;
  public static final int teltevik_ic_id_3439 = 2131165308;
  public static final int teltevik_ic_id_3440 = 2131165309;
  public static final int teltevik_ic_id_3441 = 2131165310;
  public static final int teltevik_ic_id_3442 = 2131165311;
  public static final int teltevik_ic_id_3443 = 2131165312;
  public static final int teltevik_ic_id_3444 = 2131165313;
  public static final int teltevik_ic_id_3445 = 2131165314;
  public static final int teltevik_ic_id_3446 = 2131165315;
  public static final int teltevik_ic_id_3447 = 2131165316;
  public static final int teltevik_ic_id_3448 = 2131165317;
  public static final int teltevik_ic_id_3449 = 2131165318;
  public static final int teltevik_ic_id_3450 = 2131165319;
  public static final int teltevik_ic_id_3451 = 2131165320;
  public static final int teltevik_ic_id_3452 = 2131165321;
  public static final int teltevik_ic_id_3453 = 2131165322;
  public static final int teltevik_ic_id_3454 = 2131165323;
  public static final int teltevik_ic_id_3455 = 2131165324;
  public static final int teltevik_ic_id_3456 = 2131165325;
  public static final int teltevik_ic_id_3457 = 2131165326;
  public static final int teltevik_ic_id_3458 = 2131165327;
  public static final int teltevik_ic_id_3459 = 2131165328;
  public static final int teltevik_ic_id_3460 = 2131165329;
  public static final int teltevik_ic_id_3461 = 2131165330;
  public static final int teltevik_ic_id_3462 = 2131165331;
  public static final int teltevik_ic_id_3463 = 2131165332;
  public static final int teltevik_ic_id_3464 = 2131165333;
  public static final int teltevik_ic_id_3465 = 2131165334;
  public static final int teltevik_ic_id_3466 = 2131165335;
  public static final int teltevik_ic_id_3467 = 2131165336;
  public static final int teltevik_ic_id_3468 = 2131165337;
  public static final int teltevik_ic_id_3469 = 2131165338;
  public static final int teltevik_ic_id_3470 = 2131165339;
  public static final int teltevik_ic_id_3471 = 2131165340;
  /**
   * Entry 157 (3472 − 3315). The same figure comes from the ID side, as 2131165341 − 2131165184 =
   * 157.
   */
  public static final int teltevik_ic_id_3472 = 2131165341;
  public static final int teltevik_ic_id_3473 = 2131165342;
  public static final int teltevik_ic_id_3474 = 2131165343;
  public static final int teltevik_ic_id_3475 = 2131165344;
  public static final int teltevik_ic_id_3476 = 2131165345;
  public static final int teltevik_ic_id_3477 = 2131165346;
  public static final int teltevik_ic_id_3478 = 2131165347;
  public static final int teltevik_ic_id_3479 = 2131165348;
  public static final int teltevik_ic_id_3480 = 2131165349;
  public static final int teltevik_ic_id_3481 = 2131165350;
  public static final int teltevik_ic_id_3482 = 2131165351;
  public static final int teltevik_ic_id_3483 = 2131165352;
  public static final int teltevik_ic_id_3484 = 2131165353;
  public static final int teltevik_ic_id_3485 = 2131165354;
  public static final int teltevik_ic_id_3486 = 2131165355;
  public static final int teltevik_ic_id_3487 = 2131165356;
  public static final int teltevik_ic_id_3488 = 2131165357;
  public static final int teltevik_ic_id_3489 = 2131165358;
  public static final int teltevik_ic_id_3490 = 2131165359;
  public static final int teltevik_ic_id_3491 = 2131165360;
  public static final int teltevik_ic_id_3492 = 2131165361;
  public static final int teltevik_ic_id_3493 = 2131165362;
  public static final int teltevik_ic_id_3494 = 2131165363;
  public static final int teltevik_ic_id_3495 = 2131165364;
  public static final int teltevik_ic_id_3496 = 2131165365;
  public static final int teltevik_ic_id_3497 = 2131165366;
  public static final int teltevik_ic_id_3498 = 2131165367;
  public static final int teltevik_ic_id_3499 = 2131165368;
  /**
   * Suffix 3500 gives entry 185, since 3500 − 3315 = 185, so the ID is 2131165369. A suffix of
   * exactly one hundred shifts the ID by one hundred here only because the run has no gaps.
   */
  public static final int teltevik_ic_id_3500 = 2131165369;
  public static final int teltevik_ic_id_3501 = 2131165370;
  public static final int teltevik_ic_id_3502 = 2131165371;
  public static final int teltevik_ic_id_3503 = 2131165372;
  public static final int teltevik_ic_id_3504 = 2131165373;
  public static final int teltevik_ic_id_3505 = 2131165374;
  public static final int teltevik_ic_id_3506 = 2131165375;
  public static final int teltevik_ic_id_3507 = 2131165376;
  public static final int teltevik_ic_id_3508 = 2131165377;
  public static final int teltevik_ic_id_3509 = 2131165378;
  public static final int teltevik_ic_id_3510 = 2131165379;
  public static final int teltevik_ic_id_3511 = 2131165380;
  public static final int teltevik_ic_id_3512 = 2131165381;
  public static final int teltevik_ic_id_3513 = 2131165382;
  public static final int teltevik_ic_id_3514 = 2131165383;
  public static final int teltevik_ic_id_3515 = 2131165384;
  public static final int teltevik_ic_id_3516 = 2131165385;
  public static final int teltevik_ic_id_3517 = 2131165386;
  public static final int teltevik_ic_id_3518 = 2131165387;
  public static final int teltevik_ic_id_3519 = 2131165388;
  public static final int teltevik_ic_id_3520 = 2131165389;
  public static final int teltevik_ic_id_3521 = 2131165390;
  /**
   * Entry 207. A new name sorting before this one, even a sparse suffix under 3373, would shift
   * every entry from here to the end up by one and break the 3315 offset.
   */
  public static final int teltevik_ic_id_3522 = 2131165391;
  public static final int teltevik_ic_id_3523 = 2131165392;
  public static final int teltevik_ic_id_3524 = 2131165393;
  public static final int teltevik_ic_id_3525 = 2131165394;
  public static final int teltevik_ic_id_3526 = 2131165395;
  public static final int teltevik_ic_id_3527 = 2131165396;
  public static final int teltevik_ic_id_3528 = 2131165397;
  public static final int teltevik_ic_id_3529 = 2131165398;
  public static final int teltevik_ic_id_3530 = 2131165399;
  public static final int teltevik_ic_id_3531 = 2131165400;
  public static final int teltevik_ic_id_3532 = 2131165401;
  public static final int teltevik_ic_id_3533 = 2131165402;
  public static final int teltevik_ic_id_3534 = 2131165403;
  public static final int teltevik_ic_id_3535 = 2131165404;
  public static final int teltevik_ic_id_3536 = 2131165405;
  public static final int teltevik_ic_id_3537 = 2131165406;
  public static final int teltevik_ic_id_3538 = 2131165407;
  public static final int teltevik_ic_id_3539 = 2131165408;
  public static final int teltevik_ic_id_3540 = 2131165409;
  public static final int teltevik_ic_id_3541 = 2131165410;
  public static final int teltevik_ic_id_3542 = 2131165411;
  public static final int teltevik_ic_id_3543 = 2131165412;
  public static final int teltevik_ic_id_3544 = 2131165413;
  public static final int teltevik_ic_id_3545 = 2131165414;
  public static final int teltevik_ic_id_3546 = 2131165415;
  public static final int teltevik_ic_id_3547 = 2131165416;
  public static final int teltevik_ic_id_3548 = 2131165417;
  public static final int teltevik_ic_id_3549 = 2131165418;
  public static final int teltevik_ic_id_3550 = 2131165419;
  public static final int teltevik_ic_id_3551 = 2131165420;
  public static final int teltevik_ic_id_3552 = 2131165421;
  public static final int teltevik_ic_id_3553 = 2131165422;
  public static final int teltevik_ic_id_3554 = 2131165423;
  public static final int teltevik_ic_id_3555 = 2131165424;
  public static final int teltevik_ic_id_3556 = 2131165425;
  public static final int teltevik_ic_id_3557 = 2131165426;
  public static final int teltevik_ic_id_3558 = 2131165427;
  public static final int teltevik_ic_id_3559 = 2131165428;
  public static final int teltevik_ic_id_3560 = 2131165429;
  public static final int teltevik_ic_id_3561 = 2131165430;
  public static final int teltevik_ic_id_3562 = 2131165431;
  public static final int teltevik_ic_id_3563 = 2131165432;
  public static final int teltevik_ic_id_3564 = 2131165433;
  public static final int teltevik_ic_id_3565 = 2131165434;
  public static final int teltevik_ic_id_3566 = 2131165435;
  public static final int teltevik_ic_id_3567 = 2131165436;
  public static final int teltevik_ic_id_3568 = 2131165437;
  public static final int teltevik_ic_id_3569 = 2131165438;
  public static final int teltevik_ic_id_3570 = 2131165439;
  public static final int teltevik_ic_id_3571 = 2131165440;
  /**
   * 3572 − 3315 = 257, and 2131165184 + 257 = 2131165441, as shown.
   */
  public static final int teltevik_ic_id_3572 = 2131165441;
  public static final int teltevik_ic_id_3573 = 2131165442;
  public static final int teltevik_ic_id_3574 = 2131165443;
  public static final int teltevik_ic_id_3575 = 2131165444;
  public static final int teltevik_ic_id_3576 = 2131165445;
  public static final int teltevik_ic_id_3577 = 2131165446;
  public static final int teltevik_ic_id_3578 = 2131165447;
  public static final int teltevik_ic_id_3579 = 2131165448;
  public static final int teltevik_ic_id_3580 = 2131165449;
  public static final int teltevik_ic_id_3581 = 2131165450;
  public static final int teltevik_ic_id_3582 = 2131165451;
  public static final int teltevik_ic_id_3583 = 2131165452;
  public static final int teltevik_ic_id_3584 = 2131165453;
  public static final int teltevik_ic_id_3585 = 2131165454;
  public static final int teltevik_ic_id_3586 = 2131165455;
  public static final int teltevik_ic_id_3587 = 2131165456;
  public static final int teltevik_ic_id_3588 = 2131165457;
  public static final int teltevik_ic_id_3589 = 2131165458;
  public static final int teltevik_ic_id_3590 = 2131165459;
  public static final int teltevik_ic_id_3591 = 2131165460;
  public static final int teltevik_ic_id_3592 = 2131165461;
  public static final int teltevik_ic_id_3593 = 2131165462;
  public static final int teltevik_ic_id_3594 = 2131165463;
  public static final int teltevik_ic_id_3595 = 2131165464;
  public static final int teltevik_ic_id_3596 = 2131165465;
  public static final int teltevik_ic_id_3597 = 2131165466;
  public static final int teltevik_ic_id_3598 = 2131165467;
  public static final int teltevik_ic_id_3599 = 2131165468;
  /**
   * Entry 285. In hex this ID is 0x7F07011D, and only the low 16 bits vary anywhere in the class.
   */
  public static final int teltevik_ic_id_3600 = 2131165469;
  public static final int teltevik_ic_id_3601 = 2131165470;
  public static final int teltevik_ic_id_3602 = 2131165471;
  public static final int teltevik_ic_id_3603 = 2131165472;
  public static final int teltevik_ic_id_3604 = 2131165473;
  public static final int teltevik_ic_id_3605 = 2131165474;
  public static final int teltevik_ic_id_3606 = 2131165475;
  public static final int teltevik_ic_id_3607 = 2131165476;
  public static final int teltevik_ic_id_3608 = 2131165477;
  public static final int teltevik_ic_id_3609 = 2131165478;
  public static final int teltevik_ic_id_3610 = 2131165479;
  public static final int teltevik_ic_id_3611 = 2131165480;
  public static final int teltevik_ic_id_3612 = 2131165481;
  public static final int teltevik_ic_id_3613 = 2131165482;
  public static final int teltevik_ic_id_3614 = 2131165483;
  public static final int teltevik_ic_id_3615 = 2131165484;
  public static final int teltevik_ic_id_3616 = 2131165485;
  public static final int teltevik_ic_id_3617 = 2131165486;
  public static final int teltevik_ic_id_3618 = 2131165487;
  public static final int teltevik_ic_id_3619 = 2131165488;
  public static final int teltevik_ic_id_3620 = 2131165489;
  public static final int teltevik_ic_id_3621 = 2131165490;
  /**
   * Entry 307 (3622 − 3315). The upper 16 bits stay 0x7F07 here as on every other field.
   */
  public static final int teltevik_ic_id_3622 = 2131165491;
  public static final int teltevik_ic_id_3623 = 2131165492;
  public static final int teltevik_ic_id_3624 = 2131165493;
  public static final int teltevik_ic_id_3625 = 2131165494;
  public static final int teltevik_ic_id_3626 = 2131165495;
  public static final int teltevik_ic_id_3627 = 2131165496;
  public static final int teltevik_ic_id_3628 = 2131165497;
  public static final int teltevik_ic_id_3629 = 2131165498;
  public static final int teltevik_ic_id_3630 = 2131165499;
  public static final int teltevik_ic_id_3631 = 2131165500;
  public static final int teltevik_ic_id_3632 = 2131165501;
  public static final int teltevik_ic_id_3633 = 2131165502;
  public static final int teltevik_ic_id_3634 = 2131165503;
  public static final int teltevik_ic_id_3635 = 2131165504;
  public static final int teltevik_ic_id_3636 = 2131165505;
  public static final int teltevik_ic_id_3637 = 2131165506;
  public static final int teltevik_ic_id_3638 = 2131165507;
  public static final int teltevik_ic_id_3639 = 2131165508;
  public static final int teltevik_ic_id_3640 = 2131165509;
  public static final int teltevik_ic_id_3641 = 2131165510;
  public static final int teltevik_ic_id_3642 = 2131165511;
  public static final int teltevik_ic_id_3643 = 2131165512;
  public static final int teltevik_ic_id_3644 = 2131165513;
  public static final int teltevik_ic_id_3645 = 2131165514;
  public static final int teltevik_ic_id_3646 = 2131165515;
  public static final int teltevik_ic_id_3647 = 2131165516;
  public static final int teltevik_ic_id_3648 = 2131165517;
  public static final int teltevik_ic_id_3649 = 2131165518;
  public static final int teltevik_ic_id_3650 = 2131165519;
  public static final int teltevik_ic_id_3651 = 2131165520;
  public static final int teltevik_ic_id_3652 = 2131165521;
  public static final int teltevik_ic_id_3653 = 2131165522;
  public static final int teltevik_ic_id_3654 = 2131165523;
  public static final int teltevik_ic_id_3655 = 2131165524;
  public static final int teltevik_ic_id_3656 = 2131165525;
  public static final int teltevik_ic_id_3657 = 2131165526;
  public static final int teltevik_ic_id_3658 = 2131165527;
  public static final int teltevik_ic_id_3659 = 2131165528;
  public static final int teltevik_ic_id_3660 = 2131165529;
  public static final int teltevik_ic_id_3661 = 2131165530;
  public static final int teltevik_ic_id_3662 = 2131165531;
  public static final int teltevik_ic_id_3663 = 2131165532;
  public static final int teltevik_ic_id_3664 = 2131165533;
  public static final int teltevik_ic_id_3665 = 2131165534;
  public static final int teltevik_ic_id_3666 = 2131165535;
  public static final int teltevik_ic_id_3667 = 2131165536;
  public static final int teltevik_ic_id_3668 = 2131165537;
  public static final int teltevik_ic_id_3669 = 2131165538;
  public static final int teltevik_ic_id_3670 = 2131165539;
  public static final int teltevik_ic_id_3671 = 2131165540;
  /**
   * 3672 − 3315 = 357, and the ID is 2131165184 + 357 = 2131165541.
   */
  public static final int teltevik_ic_id_3672 = 2131165541;
  public static final int teltevik_ic_id_3673 = 2131165542;
  public static final int teltevik_ic_id_3674 = 2131165543;
  public static final int teltevik_ic_id_3675 = 2131165544;
  public static final int teltevik_ic_id_3676 = 2131165545;
  public static final int teltevik_ic_id_3677 = 2131165546;
  public static final int teltevik_ic_id_3678 = 2131165547;
  public static final int teltevik_ic_id_3679 = 2131165548;
  public static final int teltevik_ic_id_3680 = 2131165549;
  public static final int teltevik_ic_id_3681 = 2131165550;
  public static final int teltevik_ic_id_3682 = 2131165551;
  public static final int teltevik_ic_id_3683 = 2131165552;
  public static final int teltevik_ic_id_3684 = 2131165553;
  public static final int teltevik_ic_id_3685 = 2131165554;
  public static final int teltevik_ic_id_3686 = 2131165555;
  public static final int teltevik_ic_id_3687 = 2131165556;
  public static final int teltevik_ic_id_3688 = 2131165557;
  public static final int teltevik_ic_id_3689 = 2131165558;
  public static final int teltevik_ic_id_3690 = 2131165559;
  public static final int teltevik_ic_id_3691 = 2131165560;
  public static final int teltevik_ic_id_3692 = 2131165561;
  public static final int teltevik_ic_id_3693 = 2131165562;
  public static final int teltevik_ic_id_3694 = 2131165563;
  public static final int teltevik_ic_id_3695 = 2131165564;
  public static final int teltevik_ic_id_3696 = 2131165565;
  public static final int teltevik_ic_id_3697 = 2131165566;
  public static final int teltevik_ic_id_3698 = 2131165567;
  public static final int teltevik_ic_id_3699 = 2131165568;
  /**
   * Entry 385 (3700 − 3315 = 385). The four-digit suffixes keep string order equal to numeric
   * order across the boundary from 3699 to 3700.
   */
  public static final int teltevik_ic_id_3700 = 2131165569;
  public static final int teltevik_ic_id_3701 = 2131165570;
  public static final int teltevik_ic_id_3702 = 2131165571;
  public static final int teltevik_ic_id_3703 = 2131165572;
  public static final int teltevik_ic_id_3704 = 2131165573;
  public static final int teltevik_ic_id_3705 = 2131165574;
  public static final int teltevik_ic_id_3706 = 2131165575;
  public static final int teltevik_ic_id_3707 = 2131165576;
  public static final int teltevik_ic_id_3708 = 2131165577;
  public static final int teltevik_ic_id_3709 = 2131165578;
  public static final int teltevik_ic_id_3710 = 2131165579;
  public static final int teltevik_ic_id_3711 = 2131165580;
  public static final int teltevik_ic_id_3712 = 2131165581;
  public static final int teltevik_ic_id_3713 = 2131165582;
  public static final int teltevik_ic_id_3714 = 2131165583;
  public static final int teltevik_ic_id_3715 = 2131165584;
  public static final int teltevik_ic_id_3716 = 2131165585;
  public static final int teltevik_ic_id_3717 = 2131165586;
  public static final int teltevik_ic_id_3718 = 2131165587;
  public static final int teltevik_ic_id_3719 = 2131165588;
  public static final int teltevik_ic_id_3720 = 2131165589;
  public static final int teltevik_ic_id_3721 = 2131165590;
  /**
   * 3722 − 3315 = 407, which gives 2131165591. Only fourteen ic entries remain after this one.
   */
  public static final int teltevik_ic_id_3722 = 2131165591;
  public static final int teltevik_ic_id_3723 = 2131165592;
  public static final int teltevik_ic_id_3724 = 2131165593;
  public static final int teltevik_ic_id_3725 = 2131165594;
  public static final int teltevik_ic_id_3726 = 2131165595;
  public static final int teltevik_ic_id_3727 = 2131165596;
  public static final int teltevik_ic_id_3728 = 2131165597;
  public static final int teltevik_ic_id_3729 = 2131165598;
  public static final int teltevik_ic_id_3730 = 2131165599;
  public static final int teltevik_ic_id_3731 = 2131165600;
  public static final int teltevik_ic_id_3732 = 2131165601;
  public static final int teltevik_ic_id_3733 = 2131165602;
  public static final int teltevik_ic_id_3734 = 2131165603;
  /**
   * Entry 420 (3735 − 3315). The next line, with entry 421, ends the run of 364 contiguous
   * suffixes from 3373 to 3736.
   */
  public static final int teltevik_ic_id_3735 = 2131165604;
  /**
   * This is the last ic entry, 421 (2131165605 − 2131165184). Entry 422 belongs to
   * teltevik_on_demand_config, declared at the top of the class, so the highest ID in the class is
   * not on this line but on wood_done_3.
   */
  public static final int teltevik_ic_id_3736 = 2131165605;
}
