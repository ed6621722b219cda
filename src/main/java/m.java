// The music player under its device name; TrainMIDlet makes it by name on Nokia phones.
class m extends MusicPlayer {
}
