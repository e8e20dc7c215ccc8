package com.sybevik.spapp;

public final class R {
    public static final class anim {
        public static final int alpha=0x7f040000;
        public static final int animbut=0x7f040001;
        public static final int animclick=0x7f040002;
        public static final int animon=0x7f040003;
        public static final int cycle=0x7f040004;
        public static final int left=0x7f040005;
        public static final int right=0x7f040006;
        public static final int snake=0x7f040007;
        public static final int start=0x7f040008;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int corner_radius=0x7f070002;
        public static final int layer_padding=0x7f070003;
    }
    public static final class drawable {
        public static final int a0_non=0x7f020000;
        public static final int a0_off=0x7f020001;
        public static final int a1_off=0x7f020002;
        public static final int a1_on=0x7f020003;
        public static final int a2_off=0x7f020004;
        public static final int a2_on=0x7f020005;
        public static final int a3_non=0x7f020006;
        public static final int a3_off=0x7f020007;
        public static final int a3_on=0x7f020008;
        public static final int a4_off=0x7f020009;
        public static final int a4_on=0x7f02000a;
        public static final int a6_off=0x7f02000b;
        public static final int a6_on=0x7f02000c;
        public static final int a7_off=0x7f02000d;
        public static final int a7_on=0x7f02000e;
        public static final int a8_off=0x7f02000f;
        public static final int a8_on=0x7f020010;
        public static final int bargr=0x7f020011;
        public static final int basegr=0x7f020012;
        public static final int box=0x7f020013;
        public static final int boxblackgr=0x7f020014;
        public static final int boxbluegr=0x7f020015;
        public static final int boxgraygr=0x7f020016;
        public static final int boxgreengr=0x7f020017;
        public static final int boxnullgr=0x7f020018;
        public static final int boxpinkgr=0x7f020019;
        public static final int boxredgr=0x7f02001a;
        public static final int boxyellowgr=0x7f02001b;
        public static final int boxyellowlightgr=0x7f02001c;
        public static final int but=0x7f02001d;
        public static final int ch_on=0x7f02001e;
        public static final int check_method=0x7f02001f;
        public static final int check_off=0x7f020020;
        public static final int check_on=0x7f020021;
        public static final int creat=0x7f020022;
        public static final int creator1=0x7f020023;
        public static final int des=0x7f020024;
        public static final int dialoggrbox=0x7f020025;
        public static final int dialoggrtitle=0x7f020026;
        public static final int download=0x7f020027;
        public static final int edgr=0x7f020028;
        public static final int grmusicd=0x7f020029;
        public static final int ic_launcher=0x7f02002a;
        public static final int kit0=0x7f02002b;
        public static final int logo=0x7f02002c;
        public static final int logotype=0x7f02002d;
        public static final int offbasegr=0x7f02002e;
        public static final int offfon=0x7f02002f;
        public static final int onbasegr=0x7f020030;
        public static final int onfon=0x7f020031;
        public static final int pickgr=0x7f020032;
        public static final int pickongr=0x7f020033;
        public static final int play_off=0x7f020034;
        public static final int play_on=0x7f020035;
        public static final int s1=0x7f020036;
        public static final int s2=0x7f020037;
        public static final int s3=0x7f020038;
        public static final int s4=0x7f020039;
        public static final int s5=0x7f02003a;
        public static final int s6=0x7f02003b;
        public static final int s7=0x7f02003c;
        public static final int sel=0x7f02003d;
        public static final int setbox=0x7f02003e;
        public static final int sh=0x7f02003f;
        public static final int sh1=0x7f020040;
        public static final int sp=0x7f020041;
        public static final int stop_off=0x7f020042;
        public static final int stop_on=0x7f020043;
        public static final int tool=0x7f020044;
    }
    public static final class id {
        public static final int IDdialogrepeat=0x7f090011;
        public static final int IDdtlay=0x7f090001;
        public static final int IDimagesh=0x7f090010;
        public static final int IDlayoutaddrec=0x7f09000c;
        public static final int IDlayoutaddset=0x7f09000e;
        public static final int IDlayoutcreator=0x7f090007;
        public static final int IDlayoutinit=0x7f09000f;
        public static final int IDlayoutmusic=0x7f090008;
        public static final int IDlayoutoption=0x7f090009;
        public static final int IDlayoutproject=0x7f09000a;
        public static final int IDlayoutrecord=0x7f09000b;
        public static final int IDlayoutset=0x7f09000d;
        public static final int IDlayoutstart=0x7f090005;
        public static final int IDstartlogo=0x7f090006;
        public static final int IDtdbut=0x7f090003;
        public static final int IDtdlay=0x7f090000;
        public static final int IDtdtext=0x7f090004;
        public static final int IDtdtitle=0x7f090002;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int dialogetest=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main_creator=0x7f030003;
        public static final int main_expert=0x7f030004;
        public static final int main_music=0x7f030005;
        public static final int main_option=0x7f030006;
        public static final int main_project=0x7f030007;
        public static final int main_record=0x7f030008;
        public static final int main_set=0x7f030009;
        public static final int main_start=0x7f03000a;
        public static final int repeat=0x7f03000b;
        public static final int test=0x7f03000c;
    }
    public static final class raw {
        public static final int mix1set=0x7f050000;
        public static final int mix2set=0x7f050001;
        public static final int mix3set=0x7f050002;
        public static final int v1_a=0x7f050003;
        public static final int v1_b=0x7f050004;
        public static final int v1_c=0x7f050005;
        public static final int v1_d=0x7f050006;
        public static final int v1_e=0x7f050007;
        public static final int v1_f=0x7f050008;
        public static final int v1_g=0x7f050009;
        public static final int v1_h=0x7f05000a;
        public static final int v1_i=0x7f05000b;
        public static final int v1_j=0x7f05000c;
        public static final int v1_k=0x7f05000d;
        public static final int v1_l=0x7f05000e;
        public static final int v2_a=0x7f05000f;
        public static final int v2_b=0x7f050010;
        public static final int v2_c=0x7f050011;
        public static final int v2_d=0x7f050012;
        public static final int v2_e=0x7f050013;
        public static final int v2_f=0x7f050014;
        public static final int v2_g=0x7f050015;
        public static final int v2_h=0x7f050016;
        public static final int v2_i=0x7f050017;
        public static final int v2_j=0x7f050018;
        public static final int v2_k=0x7f050019;
        public static final int v2_l=0x7f05001a;
        public static final int v3_a=0x7f05001b;
        public static final int v3_b=0x7f05001c;
        public static final int v3_c=0x7f05001d;
        public static final int v3_d=0x7f05001e;
        public static final int v3_e=0x7f05001f;
        public static final int v3_f=0x7f050020;
        public static final int v3_g=0x7f050021;
        public static final int v3_h=0x7f050022;
        public static final int v3_i=0x7f050023;
        public static final int v3_j=0x7f050024;
        public static final int v3_k=0x7f050025;
        public static final int v3_l=0x7f050026;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
        public static final int ButtonText=0x7f060001;
        public static final int CustomProgressBar=0x7f060002;
        public static final int CustomTextView=0x7f060003;
        public static final int CustomTheme=0x7f060004;
        public static final int CustomThemeMain=0x7f060005;
        public static final int dialogTextMini=0x7f060006;
        public static final int dialogTextTitle=0x7f060007;
    }
}
