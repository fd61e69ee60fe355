# 萧家：再次进入时的场景（从魔兽山脉回来，或跳过开场）。from == 2 表示从后门回来。
33 萧家
35 1
119 xiaojia
83 false
5 from == 2 back
36 64 80 d
4 placed
3 back
36 160 320 u
3 placed
1 from 0
38 101 10 d 208 48 xiaozhan
5 xuner == 1 joined
38 102 10 d 96 192 xuner
3 joined
38 103 10 d 192 192 liehu
38 104 10 l 272 208 laoban
38 105 59 d 32 32 b~0
38 106 10 d 64 32 yaolao
82 9 22 11 22 to_shan
34
