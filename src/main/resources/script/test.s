# Tries Menu's own commands by hand: set, add, if, label, end (and a choice read from lastchoice).
1 st 49
2 st 2
5 st < 51 early
3 ask
58 "st 至少 51，再问一次？" false 2 是 否
5 lastchoice == 0 ask
132 测试 "不再问了"
0
3 early
132 测试 "st 小于 51"
