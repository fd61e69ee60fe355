# 跳过开场（start.s 的 95 命令所设）：直接进入萧家。
1 st 1
1 intro 1
124 0
32 xiaojia
