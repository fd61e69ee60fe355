# 魔兽山脉南口（踩上即触发）：回萧家。
1 from 2
32 xiaojia
